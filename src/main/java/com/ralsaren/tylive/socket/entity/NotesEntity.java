/*
 * Models the note push (cmd 1): the student's name and stuUrl, a keep time, and a list of URLs,
 * each read from the JSON key of the same name.
 */
package com.ralsaren.tylive.socket.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 笔记, cmd 1: {"cmd":1,"data":{"stuName":"..","stuUrl":"..","keepTime":30,"urlList":[".."]}}
 */
public class NotesEntity extends BaseMsg {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        private String stuName;
        private String stuUrl;
        /**
         * An int with no setter, so it is 0 whenever the JSON leaves the key out.
         */
        private int keepTime;
        /**
         * Null, not empty, when the key is missing, so callers must check it before iterating.
         */
        private List<String> urlList;

        public String getStuName() {
            return stuName;
        }

        public void setStuName(String stuName) {
            this.stuName = stuName;
        }

        public String getStuUrl() {
            return stuUrl;
        }

        public void setStuUrl(String stuUrl) {
            this.stuUrl = stuUrl;
        }

        public int getKeepTime() {
            return keepTime;
        }

        public List<String> getUrlList() {
            return urlList;
        }

        public void setUrlList(List<String> urlList) {
            this.urlList = urlList;
        }
    }
}
