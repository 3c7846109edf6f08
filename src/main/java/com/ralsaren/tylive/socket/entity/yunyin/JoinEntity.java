/*
 * Carries the settings for joining a room in one DataBean: ids, role and client values, a chatting
 * state, a resolution string, a password and room name, plus two nested beans of connection
 * details. BundleBean holds a single channel_key, while OnlineBundleBean holds a set of room ids,
 * tokens and a push address, all as String. The classes only store and return values; nothing here
 * checks, combines or derives them.
 */
package com.ralsaren.tylive.socket.entity.yunyin;

import com.ralsaren.tylive.socket.entity.BaseMsg;

import java.io.Serializable;

public class JoinEntity extends BaseMsg {

    /**
     * Null until setData is called; every nested bean below is likewise null until set, so each
     * level must be checked before reading through it.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        /**
         * Snake_case field names are kept in their accessors too, such as getOnline_bundle and
         * getChannel_key, so renaming a field means renaming its getter and setter as well.
         */
        private String appid;
        private String resolution;
        /**
         * role, type and client are plain ints with no named constants or range checks here, so
         * their setters accept any int.
         */
        private int role;
        private int type;
        private int client;
        /**
         * A boolean, so its getter is isChatting rather than getChatting.
         */
        private boolean chatting;
        /**
         * roomid is an int while the other room identifiers in this class and in OnlineBundleBean
         * are String, so comparing them needs an explicit conversion.
         */
        private int roomid;
        private BundleBean bundle;
        private OnlineBundleBean online_bundle;
        private String agora_roomid;
        private String password;
        private String roomname;

        public String getRoomname() {
            return roomname;
        }

        public void setRoomname(String roomname) {
            this.roomname = roomname;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getAgora_roomid() {
            return agora_roomid;
        }

        public void setAgora_roomid(String agora_roomid) {
            this.agora_roomid = agora_roomid;
        }

        public int getRole() {
            return role;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public OnlineBundleBean getOnline_bundle() {
            return online_bundle;
        }

        public void setOnline_bundle(OnlineBundleBean online_bundle) {
            this.online_bundle = online_bundle;
        }

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public int getClient() {
            return client;
        }

        public void setClient(int client) {
            this.client = client;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getResolution() {
            return resolution;
        }

        public void setResolution(String resolution) {
            this.resolution = resolution;
        }

        public boolean isChatting() {
            return chatting;
        }

        public void setChatting(boolean chatting) {
            this.chatting = chatting;
        }

        public BundleBean getBundle() {
            return bundle;
        }

        public void setBundle(BundleBean bundle) {
            this.bundle = bundle;
        }

        public int getRoomid() {
            return roomid;
        }

        public void setRoomid(int roomid) {
            this.roomid = roomid;
        }

        /**
         * Wraps one channel_key; when bundle is null there is no key to read, so callers go
         * through getBundle and check it first.
         */
        public static class BundleBean implements Serializable {

            private String channel_key;

            public String getChannel_key() {
                return channel_key;
            }

            public void setChannel_key(String channel_key) {
                this.channel_key = channel_key;
            }
        }

        /**
         * The numbered suffixes on the room ids (_0, _1, _2) and on the tokens (0, 1, 2) mark
         * separate fields, not arrays, so code that picks one by index has to map the index to the
         * accessor itself; the unnumbered room id and token are further separate fields.
         */
        public static class OnlineBundleBean implements Serializable {

            private String baidu_roomid_2;
            private String baidu_roomid_1;
            private String baidu_roomid_0;
            private String token;
            private String baidu_rtmp_ak;
            private String token2;
            private String token1;
            private String token0;
            private String baidu_appid;
            private String baidu_roomid;
            /**
             * rtmp_push is held as a String and not parsed into any address type here, so its
             * format is whatever was set.
             */
            private String rtmp_push;

            public String getBaidu_appid() {
                return baidu_appid;
            }

            public void setBaidu_appid(String baidu_appid) {
                this.baidu_appid = baidu_appid;
            }

            public String getBaidu_roomid_0() {
                return baidu_roomid_0;
            }

            public void setBaidu_roomid_0(String baidu_roomid_0) {
                this.baidu_roomid_0 = baidu_roomid_0;
            }

            public String getRtmp_push() {
                return rtmp_push;
            }

            public void setRtmp_push(String rtmp_push) {
                this.rtmp_push = rtmp_push;
            }

            public String getBaidu_roomid_1() {
                return baidu_roomid_1;
            }

            public void setBaidu_roomid_1(String baidu_roomid_1) {
                this.baidu_roomid_1 = baidu_roomid_1;
            }

            public String getBaidu_roomid_2() {
                return baidu_roomid_2;
            }

            public void setBaidu_roomid_2(String baidu_roomid_2) {
                this.baidu_roomid_2 = baidu_roomid_2;
            }

            public String getToken0() {
                return token0;
            }

            public void setToken0(String token0) {
                this.token0 = token0;
            }

            public String getToken1() {
                return token1;
            }

            public void setToken1(String token1) {
                this.token1 = token1;
            }

            public String getBaidu_rtmp_ak() {
                return baidu_rtmp_ak;
            }

            public void setBaidu_rtmp_ak(String baidu_rtmp_ak) {
                this.baidu_rtmp_ak = baidu_rtmp_ak;
            }

            public String getToken2() {
                return token2;
            }

            public void setToken2(String token2) {
                this.token2 = token2;
            }

            public String getBaidu_roomid() {
                return baidu_roomid;
            }

            public void setBaidu_roomid(String baidu_roomid) {
                this.baidu_roomid = baidu_roomid;
            }

            public String getToken() {
                return token;
            }

            public void setToken(String token) {
                this.token = token;
            }
        }
    }
}
