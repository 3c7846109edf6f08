/*
 * Keeps one live-class socket that sends student actions as JSON commands and turns incoming JSON
 * into typed message objects. getInstance lazily builds the singleton. getBaseUrl picks the
 * endpoint by environment code and appends the login token. registerUser sends the class, student
 * and lesson ids. parseAdapter reads the numeric cmd and re-parses the text into the matching
 * entity, and msgFilter(String, BaseMsg) drops repeats by msg_id. Outgoing methods write the
 * command constants as "cmd" and parseAdapter switches on them; onDisConnect clears the singleton
 * so the next getInstance call builds a fresh socket.
 */
package com.ralsaren.tylive.socket;

import com.google.gson.Gson;
import com.ralsaren.tylive.TylivePlugin;
import com.ralsaren.tylive.socket.entity.AnswerEntity;
import com.ralsaren.tylive.socket.entity.BaseMsg;
import com.ralsaren.tylive.socket.entity.BlackboardEntity;
import com.ralsaren.tylive.socket.entity.ClassPkEntity;
import com.ralsaren.tylive.socket.entity.ClassPkResultEntity;
import com.ralsaren.tylive.socket.entity.CommendEntity;
import com.ralsaren.tylive.socket.entity.FilterMsg;
import com.ralsaren.tylive.socket.entity.GroupPkEntity;
import com.ralsaren.tylive.socket.entity.GroupPkResultEntity;
import com.ralsaren.tylive.socket.entity.MsgFilterEntity;
import com.ralsaren.tylive.socket.entity.NoLimitResultEntity;
import com.ralsaren.tylive.socket.entity.NotesEntity;
import com.ralsaren.tylive.socket.entity.PoetResultEntity;
import com.ralsaren.tylive.socket.entity.RedPackageEntity;
import com.ralsaren.tylive.socket.entity.SavePoetEntity;
import com.ralsaren.tylive.socket.entity.SignEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassInSocket extends BaseSocket {

    /**
     * Singleton slot, filled by getInstance and set back to null by onDisConnect.
     */
    protected static ClassInSocket instance;
    public static final int EXIT = 100;                         //退出
    public static final int NOTES_SHOW = 1;                     //教师端展示笔记


    ////////////////////////////////////////////////////////////////////以下为游戏相关模块////////////////////////////////////////////////////////////////////
    /**
     * 游戏相关模块
     */
    public static final int ANSWER_QUESTIONS = 101;             //请求答题
    public static final int GROUP_PK = 102;                     //小组PK
    public static final int NOT_LIMIT_CHOOSE = 103;             //不限次数抢答
    public static final int RED_PACKAGE = 104;                  //课堂红包
    public static final int CLASS_PK = 105;                     //课堂PK
    public static final int FINISH_ANSWER = 106;                //完成答题
    public static final int CLASS_IN_SIGN = 107;                //签到
    public static final int COMMEND_SPEAKER = 108;              //表情
    public static final int COMMEND_TEACHER = 109;              //点赞教师
    public static final int SAVE_POET = 18;                     //出题
    public static final int SAVE_POET_RESULT = 110;             //出题结果
    /**
     * The two PK result commands are only read in parseAdapter; no method here sends them.
     */
    public static final int GROUP_PK_RESULT = 301;              //小组PK结果
    public static final int CLASS_PK_RESULT = 302;              //课堂PK结果
    ////////////////////////////////////////////////////////////////////以下为连麦模块////////////////////////////////////////////////////////////////////

    /**
     * 连麦模块
     */
    public static final int CAN_LIAN_MAI = 206;                 //允许连麦
    public static final int LIAN_MAI_SUCCESS = 207;             //连麦成功
    public static final int LIAN_MAI_FAIL = 209;                //连麦失败
    public static final int HAND_UP = 303;                      //举手
    public static final int NOT_LIMIT_RESULT = 307;             //不限次数结束
    public static final int HAND_UP_CANCEL = 305;               //取消
    public static final int HANG_UP = 304;                      //挂断
    public static final int HANG_UP_ALL = 210;
    public static final int CLASS_OVER = 14;                    //授课结束
    public static final int BLACKBOARD = 5002;                  //上讲台
    public static final int BLACKBOARD_CLOSE = 5003;            //下讲台
    //IM同步
    public static final int MSG_FILTER_SEND = 407;              //广播发送
    public static final int MSG_FILTER_RECEIVE = 408;           //广播接收

    /**
     * Double-checked creation: the outer null test skips the lock once the socket exists, and the
     * inner test stops two threads that both saw null from building two sockets.
     */
    public static ClassInSocket getInstance() {
        if (instance == null) {
            synchronized (ClassInSocket.class) {
                if (instance == null) {
                    instance = new ClassInSocket();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private ClassInSocket() {
        super();
    }

    /**
     * 上讲台
     */
    public void handUp() {
        // If a put throws JSONException, the trace is printed and the partly filled object is
        // still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", HAND_UP);
            jsonObject.put("assistantId", TylivePlugin.Companion.getAssistantId());
            jsonObject.put("studentId", TylivePlugin.Companion.getStudentId());
            jsonObject.put("classId", TylivePlugin.Companion.getClassId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMsgWithBack(jsonObject);
    }

    /**
     * 下讲台
     */
    public void handUpCancel() {
        // Same payload as handUp except for cmd, so the two requests differ only in HAND_UP_CANCEL
        // versus HAND_UP.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", HAND_UP_CANCEL);
            jsonObject.put("assistantId", TylivePlugin.Companion.getAssistantId());
            jsonObject.put("studentId", TylivePlugin.Companion.getStudentId());
            jsonObject.put("classId", TylivePlugin.Companion.getClassId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMsgWithBack(jsonObject);
    }

    /**
     * 取消上讲台
     */
    public void hangUp() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", HANG_UP);
            // The L suffix makes the product a long, e.g. student id 42 gives number 42000000, the
            // same digits YunYinSocket builds by appending six zeros as text.
            jsonObject.put("number", TylivePlugin.Companion.getStudentId() * 1000000L);
            jsonObject.put("studentId", TylivePlugin.Companion.getStudentId());
            jsonObject.put("classId", TylivePlugin.Companion.getClassId());
            jsonObject.put("roomId", TylivePlugin.Companion.getChannelId());
            jsonObject.put("assistantId", TylivePlugin.Companion.getAssistantId());
            jsonObject.put("source", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMsgWithBack(jsonObject);
    }

    /**
     * 广播同步过滤消息
     */
    public void msgFilter(String msg) {
        // The text goes under data with the IM account and a fixed type of 1. This overload only
        // sends; the two-argument msgFilter below filters incoming text.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", MSG_FILTER_SEND);
            JSONObject data = new JSONObject();
            data.put("msg", msg);
            data.put("accId", TylivePlugin.Companion.getImAccount());
            data.put("type", 1);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMsgWithBack(jsonObject);
    }


    @Override
    protected String getBaseUrl() {
        String baseUrl = "";
        // Codes 0, 1, 2, 5 and 6 each select their own host, and 3, 4 and any other code fall to
        // the default. The token is appended directly after the trailing slash, so it becomes the
        // URL path.
        switch (TylivePlugin.Companion.getEnv()) {
            case 0:
                baseUrl = "ws://ws-class-dev.office.liveclass.example/";
                break;
            case 1:
                baseUrl = "ws://ws-class-test.office.liveclass.example/";
                break;
            case 2:
                baseUrl = "wss://ws-class.staging.liveclass.example/";
                break;
            case 5:
                baseUrl = "wss://ws-class-partner.liveclass.example/";
                break;
            case 6:
                baseUrl = "ws://ws-class-hotfix.office.liveclass.example/";
                break;
            default:
                baseUrl = "wss://ws-class.liveclass.example/";
                break;
        }
        return baseUrl + TylivePlugin.Companion.getToken();
    }

    @Override
    public BaseMsg parseAdapter(String result) {
        // Two-pass parse: the text is read as BaseMsg only to get cmd, then read again as that
        // command's entity class. Commands with an empty case or no case (EXIT, HAND_UP,
        // CLASS_OVER, the LIAN_MAI codes, HANG_UP_ALL and others) return this first plain BaseMsg.
        BaseMsg baseMsg = new Gson().fromJson(result, BaseMsg.class);
        switch (baseMsg.cmd) {
            case NOTES_SHOW:
                baseMsg = new Gson().fromJson(result, NotesEntity.class);
                break;
            case HAND_UP_CANCEL:
                break;
            case BLACKBOARD:
                baseMsg = new Gson().fromJson(result, BlackboardEntity.class);
                break;
            case BLACKBOARD_CLOSE:
                break;
            case HANG_UP:
                break;
            case ANSWER_QUESTIONS:
            // Both answer commands share AnswerEntity, so cmd is what tells them apart.
            case NOT_LIMIT_CHOOSE:
                baseMsg = new Gson().fromJson(result, AnswerEntity.class);
                break;
            case FINISH_ANSWER:
                break;
            case GROUP_PK:
                baseMsg = new Gson().fromJson(result, GroupPkEntity.class);
                break;
            case CLASS_PK:
                baseMsg = new Gson().fromJson(result, ClassPkEntity.class);
                break;
            case RED_PACKAGE:
                baseMsg = new Gson().fromJson(result, RedPackageEntity.class);
                break;
            case GROUP_PK_RESULT:
                baseMsg = new Gson().fromJson(result, GroupPkResultEntity.class);
                break;
            case CLASS_PK_RESULT:
                baseMsg = new Gson().fromJson(result, ClassPkResultEntity.class);
                break;
            case COMMEND_SPEAKER:
            // Both commend commands share CommendEntity and differ only in cmd.
            case COMMEND_TEACHER:
                baseMsg = new Gson().fromJson(result, CommendEntity.class);
                break;
            case CLASS_IN_SIGN:
                baseMsg = new Gson().fromJson(result, SignEntity.class);
                break;
            case SAVE_POET_RESULT:
                baseMsg = new Gson().fromJson(result, PoetResultEntity.class);
                break;
            case SAVE_POET:
                baseMsg = new Gson().fromJson(result, SavePoetEntity.class);
                break;
            case NOT_LIMIT_RESULT:
                baseMsg = new Gson().fromJson(result, NoLimitResultEntity.class);
                break;
            case MSG_FILTER_RECEIVE:
                baseMsg = new Gson().fromJson(result, MsgFilterEntity.class);
                break;
        }
        return baseMsg;
    }

    @Override
    protected void registerUser() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Sends command 15 through sendMsgWithBack, whereas YunYinSocket registers with
            // sendMsg.
            jsonObject.put("cmd", 15);
            jsonObject.put("classId", TylivePlugin.Companion.getClassId());
            jsonObject.put("studentId", TylivePlugin.Companion.getStudentId());
            jsonObject.put("lessonId", TylivePlugin.Companion.getLessonId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMsgWithBack(jsonObject);
    }

    /**
     * Returns true to let a message through and false to drop it. Text that fails to parse as
     * FilterMsg, or has no data or no msg_id, always passes. The baseMsg argument is not read.
     */
    @Override
    public boolean msgFilter(String result, BaseMsg baseMsg) {
        FilterMsg msg = null;
        try {
            msg = new Gson().fromJson(result, FilterMsg.class);
        } catch (Exception e) {
            // not a filterable message; let it through
        }
        if (msg == null || msg.getData() == null || msg.getData().getMsg_id() == null) {
            return true;
        }
        String id = msg.getData().getMsg_id();
        // For example, with two deliveries carrying msg_id "a1", the first is recorded in msgIds
        // and passes, and the second is found by isHasMsg and returns false.
        if (isHasMsg(id)) {
            return false;
        } else {
            msgIds.add(id);
            return true;
        }
    }

    @Override
    protected void onDisConnect() {
        // After this the next getInstance call constructs a new socket rather than reusing this
        // one.
        instance = null;
    }

}
