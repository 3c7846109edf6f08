package com.ralsaren.tylive.socket.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 拯救诗人, cmd 18: {"cmd":18,"data":{"name":"..","questionId":"1125","topic":[{"id":"468",
 * "title":"<p>..</p>","choices":[{"choice":"A","content":"<p>..</p>"}],"answer":["A"]}]}}.
 * Keys of a topic that nothing reads are left out.
 */
public class SavePoetEntity extends BaseMsg {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * questionId is an int, read from the quoted number the server sends, so it can be compared
     * with the one of the result.
     */
    public static class DataBean implements Serializable {

        private String name;
        private int questionId;
        private List<Question> topic;

        public String getName() {
            return name;
        }

        public int getQuestionId() {
            return questionId;
        }

        public List<Question> getTopic() {
            return topic;
        }
    }

    public static class Question implements Serializable {

        private String id;
        private String title;
        private List<ChoicesBean> choices;
        private List<String> answer;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public List<ChoicesBean> getChoices() {
            return choices;
        }

        public List<String> getAnswer() {
            return answer;
        }

        public static class ChoicesBean implements Serializable {

            private String choice;
            private String content;

            public String getChoice() {
                return choice;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
