/*
 * Runs the audio-room socket, which registers the student by number, caches the latest join and
 * status messages, and reports media state over HTTP. registerUser sends REGISTER and, while the
 * client is open, clears lastJoin and schedules a 200 ms check; if parseAdapter has not stored an
 * ONLINE message by then, join runs. The status methods store chatting, audio and video before
 * reporting them, and the update methods reuse the stored flags.
 */
package com.ralsaren.tylive.socket;

import android.net.Uri;

import com.google.gson.Gson;
import com.ralsaren.tylive.TylivePlugin;
import com.ralsaren.tylive.http.ApiService;
import com.ralsaren.tylive.http.RetrofitUtils;
import com.ralsaren.tylive.http.entity.BaseHttp;
import com.ralsaren.tylive.http.entity.SignBean;
import com.ralsaren.tylive.socket.entity.BaseMsg;
import com.ralsaren.tylive.socket.entity.yunyin.JoinEntity;
import com.ralsaren.tylive.socket.entity.yunyin.StatusUpdateEntity;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class YunYinSocket extends BaseSocket {
    protected static YunYinSocket instance;
    /**
     * REGISTER is sent by registerUser and only ONLINE and UPDATE_STATUS get typed entities in
     * parseAdapter; LIAN_MAI and GUAN_MAI come back as plain BaseMsg.
     */
    public static final int REGISTER = 100;                     //注册
    public static final int ONLINE = 102;                       //进入教室
    public static final int UPDATE_STATUS = 108;                //音频状态更新
    public static final int LIAN_MAI = 111;                     //连麦
    public static final int GUAN_MAI = 112;                     //挂麦
    /**
     * Reset to null in registerUser and set by parseAdapter, so the delayed runnable can tell
     * whether a fresh ONLINE arrived.
     */
    public JoinEntity lastJoin;
    /**
     * Overwritten on each UPDATE_STATUS; never cleared in this class.
     */
    public StatusUpdateEntity lastStatus;

    // joins the room over HTTP if no join message arrived after registering
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (lastJoin == null) {
                getInstance().join();
            }
        }
    };

    public static YunYinSocket getInstance() {
        if (instance == null) {
            synchronized (ClassInSocket.class) {
                if (instance == null) {
                    instance = new YunYinSocket();
                }
            }
        }
        return instance;
    }

    private YunYinSocket() {
        super();
    }

    @Override
    protected String getBaseUrl() {
        // Code 5 has no case here and uses the default host. No token is appended; the student
        // number is sent later in registerUser.
        String baseUrl = "";
        switch (TylivePlugin.Companion.getEnv()) {
            case 0:
                baseUrl = "ws://ws-fishing-dev.office.liveclass.example/ws";
                break;
            case 1:
                baseUrl = "ws://ws-fishing-test.office.liveclass.example/ws";
                break;
            case 2:
                baseUrl = "wss://ws-fishing.staging.liveclass.example/ws";
                break;
            case 6:
                baseUrl = "ws://ws-fishing-hotfix.office.liveclass.example/ws";
                break;
            default:
                baseUrl = "wss://ws-fishing.liveclass.example/ws";
                break;
        }
        return baseUrl;
    }

    @Override
    protected BaseMsg parseAdapter(String result) {
        // The casts hold because the object was just built as that class; other commands return
        // the plain BaseMsg.
        BaseMsg baseMsg = new Gson().fromJson(result, BaseMsg.class);
        switch (baseMsg.cmd) {
            case ONLINE:
                baseMsg = new Gson().fromJson(result, JoinEntity.class);
                lastJoin = (JoinEntity) baseMsg;
                break;
            case UPDATE_STATUS:
                baseMsg = new Gson().fromJson(result, StatusUpdateEntity.class);
                lastStatus = (StatusUpdateEntity) baseMsg;
                break;
        }
        return baseMsg;
    }

    @Override
    protected void registerUser() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", REGISTER);
            JSONObject data = new JSONObject();
            // The number is the student id with six zeros appended as text, e.g. 42 becomes
            // "42000000"; join and statusUpdate build it the same way.
            data.put("number", TylivePlugin.Companion.getStudentId() + "000000");
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The fallback is armed only while the client is open. Clearing lastJoin first means a
        // join cached from an earlier registration cannot stop the HTTP join.
        sendMsg(jsonObject);
        if (client.isOpen()) {
            lastJoin = null;
            mHandler.postDelayed(runnable, 200);
        }
    }

    @Override
    protected void onDisConnect() {
        instance = null;
    }

    /**
     * 进房接口调用
     */
    public void join() {
        // Only password and viewer name are URL-encoded; the other values are appended as is.
        String sign = "&roomid=" + TylivePlugin.Companion.getChannelId() + "&password=" + Uri.encode(TylivePlugin.Companion.getPassword()) + "&name=" + Uri.encode(TylivePlugin.Companion.getViewerName())
                + "&groupId=" + TylivePlugin.Companion.getClassId() + "&number=" + TylivePlugin.Companion.getStudentId() + "000000";
        // Two chained requests: the first fetches a signed query string, then flatMap appends
        // signBean.getData() to the join URL on the other base URL. The final response is ignored.
        RetrofitUtils.getApiService(ApiService.class)
                .signJoin(RetrofitUtils.getSerBaseUrl() + "/education/api/yunying/auth/geturi?role=1&liveLineType=1" + sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<SignBean, ObservableSource<BaseHttp>>() {
                    @Override
                    public ObservableSource<BaseHttp> apply(SignBean signBean) throws Exception {
                        return RetrofitUtils.getApiService(ApiService.class)
                                .join(RetrofitUtils.getBaseUrl() + "/open/live/join?role=1&liveLineType=1&" + signBean.getData())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                })
                .subscribe(new Consumer<BaseHttp>() {
                    @Override
                    public void accept(BaseHttp baseHttp) throws Exception {

                    }
                });
    }

    /**
     * Last reported media state, written by statusUpdate and read back by the update methods for
     * the flags they leave unchanged.
     */
    public boolean audio = true;
    public boolean chatting = false;
    public boolean video = true;

    /**
     * Reports chatting=false, audio=true, video=true.
     */
    public void mediaStatusInit() {
        audio = true;
        video = true;
        getInstance().updateChatting(false);
    }

    /**
     * 状态上报
     */
    public void statusUpdate(boolean isTalking, boolean audioOpen, boolean videoOpen) {
        // The fields are stored before the request is made, so they change even if the report
        // fails.
        chatting = isTalking;
        audio = audioOpen;
        video = videoOpen;
        String sign = "&roomid=" + TylivePlugin.Companion.getChannelId() + "&streamid=" + TylivePlugin.Companion.getStudentId() + "000000"
                + "&chatting=" + isTalking + "&groupId=" + TylivePlugin.Companion.getClassId() + "&number=" + TylivePlugin.Companion.getStudentId() + "000000"
                + "&audio=" + audioOpen + "&video=" + videoOpen;
        RetrofitUtils.getApiService(ApiService.class)
                .signUpdateStatus(RetrofitUtils.getSerBaseUrl() + "/education/api/yunying/auth/geturi?liveLineType=1" + sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<SignBean, ObservableSource<BaseHttp>>() {
                    @Override
                    public ObservableSource<BaseHttp> apply(SignBean signBean) throws Exception {
                        return RetrofitUtils.getApiService(ApiService.class)
                                .updateStatus(RetrofitUtils.getBaseUrl() + "/open/live/stream?" + signBean.getData())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                })
                .subscribe(new Consumer<BaseHttp>() {
                    @Override
                    public void accept(BaseHttp baseHttp) throws Exception {

                    }
                });
    }

    /**
     * 更新Chatting
     */
    public void updateChatting(boolean chatting) {
        // The parameter shadows the field, so only chatting changes; e.g. with audio false and
        // video true, updateChatting(true) reports true, false, true.
        statusUpdate(chatting, audio, video);
    }

    /**
     * 更新Audio
     */
    public void updateAudio(boolean audio) {
        statusUpdate(chatting, audio, video);
    }

    /**
     * 更新VideoChat
     */
    public void updateVideo(boolean video) {
        statusUpdate(chatting, audio, video);
    }

}
