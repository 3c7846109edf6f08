package com.ralsaren.tylive.utils;

import com.ralsaren.tylive.http.entity.BaseHttp;

/**
 * Reply of the log upload: {"errno":200,"data":{"url":"where the file can be fetched"}}
 */
public class UploadEntity extends BaseHttp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
