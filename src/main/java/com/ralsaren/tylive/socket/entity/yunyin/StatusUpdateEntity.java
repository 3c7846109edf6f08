/*
 * Carries a status update as a DataBean holding a list of DevicesBean entries. Each entry
 * describes one device through flags for audio, video, chatting, living and being online, int
 * values for client, role, platformType and xyType, and String number, title and stream ids. Only
 * storage and access happen here; nothing filters, sorts or looks up devices.
 */
package com.ralsaren.tylive.socket.entity.yunyin;

import com.ralsaren.tylive.socket.entity.BaseMsg;

import java.util.List;

public class StatusUpdateEntity extends BaseMsg {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Neither DataBean nor DevicesBean implements Serializable, unlike the nested beans of the
     * other entity classes, so an instance cannot be written with Java serialization as theirs
     * can.
     */
    public static class DataBean {
        /**
         * Null until setDevices is called, and setDevices stores the caller's list itself, so an
         * empty list and a missing one are different states to check.
         */
        private List<DevicesBean> devices;

        public List<DevicesBean> getDevices() {
            return devices;
        }

        public void setDevices(List<DevicesBean> devices) {
            this.devices = devices;
        }

        public static class DevicesBean {
            /**
             * Boolean fields use is-prefixed getters, for example isOnLine for onLine, so each
             * getter name keeps the field's capitalisation.
             */
            private boolean audio;
            private boolean chatting;
            private int client;
            private boolean living;
            /**
             * number is a String, not an int, so leading zeros or non-digit text are kept exactly
             * as set.
             */
            private String number;
            private boolean onLine;
            private int platformType;
            private int role;
            /**
             * rtmpStreamId and streamId are two separate String fields; nothing here relates one
             * to the other or fills one from the other.
             */
            private String rtmpStreamId;
            private String streamId;
            private String title;
            private boolean video;
            /**
             * Like client, role and platformType, an unset xyType reads 0 because the field is a
             * primitive int.
             */
            private int xyType;

            public boolean isAudio() {
                return audio;
            }

            public void setAudio(boolean audio) {
                this.audio = audio;
            }

            public boolean isChatting() {
                return chatting;
            }

            public void setChatting(boolean chatting) {
                this.chatting = chatting;
            }

            public int getClient() {
                return client;
            }

            public void setClient(int client) {
                this.client = client;
            }

            public boolean isLiving() {
                return living;
            }

            public void setLiving(boolean living) {
                this.living = living;
            }

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public boolean isOnLine() {
                return onLine;
            }

            public void setOnLine(boolean onLine) {
                this.onLine = onLine;
            }

            public int getPlatformType() {
                return platformType;
            }

            public void setPlatformType(int platformType) {
                this.platformType = platformType;
            }

            public int getRole() {
                return role;
            }

            public void setRole(int role) {
                this.role = role;
            }

            public String getRtmpStreamId() {
                return rtmpStreamId;
            }

            public void setRtmpStreamId(String rtmpStreamId) {
                this.rtmpStreamId = rtmpStreamId;
            }

            public String getStreamId() {
                return streamId;
            }

            public void setStreamId(String streamId) {
                this.streamId = streamId;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public boolean isVideo() {
                return video;
            }

            public void setVideo(boolean video) {
                this.video = video;
            }

            public int getXyType() {
                return xyType;
            }

            public void setXyType(int xyType) {
                this.xyType = xyType;
            }
        }
    }
}
