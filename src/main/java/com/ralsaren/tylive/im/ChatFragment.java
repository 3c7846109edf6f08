/*
 * Shows the team chat of a live lesson over the NIM instant-messaging SDK and lets the viewer send
 * text, preset pictures and flowers. onActivityCreated binds the views, registers online-status,
 * incoming-message and revoke observers, then logs in through YunXinIm. Each LOGINED status joins
 * the team, and the join result pulls the last day's history into ChatAdapter. Typed text first
 * goes to ClassInSocket's filter, and only the reply handled in classInListener is sent to the
 * team. Flowers spend points fetched from the HTTP API, mHandler times the flower banner and the
 * send cooldown, and onDestroyView undoes every registration and logs out.
 */
package com.ralsaren.tylive.im;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.ralsaren.tylive.R;
import com.ralsaren.tylive.TylivePlugin;
import com.ralsaren.tylive.http.ApiService;
import com.ralsaren.tylive.http.RetrofitUtils;
import com.ralsaren.tylive.http.entity.ScoreBean;
import com.ralsaren.tylive.http.entity.ScoreCount;
import com.ralsaren.tylive.socket.BaseSocket;
import com.ralsaren.tylive.socket.ClassInSocket;
import com.ralsaren.tylive.socket.entity.BaseMsg;
import com.ralsaren.tylive.socket.entity.MsgFilterEntity;
import com.ralsaren.tylive.utils.LogUtils;
import com.ralsaren.tylive.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment implements View.OnClickListener {
    protected View                        view;
    private   EditText                    chat_input;
    private   ImageView                   chat_tool;
    private   ChatRecyclerView            chat_message_list;
    /**
     * Handed to ChatAdapter in initView as its starting list; the fragment reads it nowhere else.
     */
    private   List<IMMessage>             list            = new LinkedList<>();
    private   ChatAdapter                 chatAdapter;
    private   RelativeLayout              rl_tool_container;
    private   SwipeRefreshLayout          chat_pull_load;
    /**
     * Held in a field so onDestroyView can pass this same instance back with false to unregister
     * it.
     */
    private   Observer<StatusCode>        onlineStatusObserver;
    private   TextView                    tv_face;
    private   TextView                    tv_gift;
    private   View                        tv_face_indicator;
    private   View                        tv_gift_indicator;
    private   ImageView                   chat_msg_clear;
    private   RelativeLayout              rl_gift;
    private   LinearLayout                ll_face;
    private   TextView                    iv_zan;
    private   TextView                    iv_smile;
    private   TextView                    iv_heart;
    private   TextView                    iv_111;
    private   TextView                    iv_666;
    private   TextView                    iv_999;
    private   ImageView                   iv_custom;
    private   LinearLayout                has_new_msg;
    private   TextView                    tv_name;
    private   TextView                    tv_send_flower;
    private   TextView                    tv_score_count;
    private   LinearLayout                ll_flower;
    private   LinearLayout                ll_send_flower;
    YunXinIm yunxinIm;
    //实时积分数
    private int                           scoreCount      = 0;
    /**
     * What-codes for mHandler: FLOWER_HIDE hides the flower banner, and FLOWER_ENABLE clears the
     * selected state on the send-flower button, which ends the cooldown.
     */
    public static final int               FLOWER_HIDE     = 0X2D;
    public static final int               FLOWER_ENABLE   = 0X2E;
    /**
     * Handles delayed messages posted by showFlower and onClick on the looper of the thread that
     * builds the fragment; onDestroyView drops every pending one so none touches views after they
     * are gone.
     */
    Handler                               mHandler        = new Handler() {
        @Override
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case FLOWER_HIDE:
                    hideFlower();
                    break;

                case FLOWER_ENABLE:
                    tv_send_flower.setSelected(false);
                    break;
            }
        }
    };
    /**
     * Receives the reply to ClassInSocket.msgFilter. A non-empty filtered text is sent to the
     * team; otherwise any error text is toasted, and replies with other cmd values are ignored.
     */
    private   BaseSocket.MessageListener  classInListener = new BaseSocket.MessageListener() {
        @Override
        public void onMsg(BaseMsg msg) {
            if (msg.cmd == ClassInSocket.MSG_FILTER_RECEIVE) { //敏感词汇
                MsgFilterEntity filterEntity = (MsgFilterEntity) msg;
                String          filterMsg    = filterEntity.getData().getMsg();
                if (!TextUtils.isEmpty(filterMsg)) {
                    sendTextMsg(filterMsg);
                } else {
                    String error = filterEntity.getData().getError();
                    if (!TextUtils.isEmpty(error)) {
                        ToastUtils.showShort(error);
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated tree is cached in view and returned again on later calls, so findViewById
        // and the fields bound in initView keep pointing at the same views.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_chat_second, null);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before the observers are registered, because their callbacks write to
        // the list and banner views.
        yunxinIm = YunXinIm.getInstance();
        initView();
        // The observers are registered before yunxinIm.login() below, so a status change raised by
        // that login reaches them.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver = new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode statusCode) {
                log(statusCode.toString());
                // Runs on every LOGINED event, so a reconnect joins again and reloads history; the
                // result of isMuted() is not used here.
                if (statusCode == StatusCode.LOGINED) {
                    joinTeam();
                    yunxinIm.isMuted();
                }
            }
        }, true);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);
        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeMessageObserver, true);
        yunxinIm.login();
        ClassInSocket.getInstance().addMessageListener(classInListener);
        getIntegral();
    }

    /**
     * 获取实时积分
     **/
    private void getIntegral() {
        // Posts {"studentId": ...} as a JSON body. On errno 0 the returned data becomes scoreCount
        // and is shown; any other errno only shows a toast and leaves the count as it was.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("studentId", TylivePlugin.Companion.getStudentId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        RetrofitUtils.getApiService(ApiService.class)
                .getIntegral(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ScoreBean>() {
                    @Override
                    public void accept(ScoreBean scoreBean) throws Exception {
                        if (scoreBean.getErrno() == 0) {
                            scoreCount = scoreBean.getData();
                            tv_score_count.setText(scoreCount + "");
                        } else {
                            ToastUtils.showShort("获取积分失败");
                        }
                    }
                });
    }

    /**
     * 发送鲜花消耗积分
     **/
    private void consumeIntegral() {
        // With a known count of 0 or less no request is sent. onClick has already marked the
        // button selected and queued FLOWER_ENABLE, so the cooldown still runs out.
        if (scoreCount <= 0) {
            ToastUtils.showShort("没有可消耗的积分");
            return;
        }
        // The body carries both studentId and lessonId, e.g. {"studentId": s, "lessonId": l}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("studentId", TylivePlugin.Companion.getStudentId());
            jsonObject.put("lessonId", TylivePlugin.Companion.getLessonId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        RetrofitUtils.getApiService(ApiService.class)
                .consumeIntegral(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ScoreCount>() {
                    @Override
                    public void accept(ScoreCount response) throws Exception {
                        // Here success is errno 200, not 0 as in getIntegral. The server's
                        // remaining count replaces scoreCount (say 5 before, num 4 returned, so
                        // "4" is shown), and only then is the flower sent through yunxinIm.
                        if (response.getErrno() == 200) {
                            scoreCount = response.getData().getNum();
                            tv_score_count.setText(scoreCount + "");
                            yunxinIm.sendFlower();
                        } else {
                            ToastUtils.showShort(response.getError());
                        }
                    }
                });
    }

    /**
     * Looks up inside the cached view, so it works only after onCreateView has set it.
     */
    protected final <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        // Each listener registered in onActivityCreated is removed here, and pending handler
        // messages are dropped, before the IM logout.
        ClassInSocket.getInstance().removeListener(classInListener);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeMessageObserver, false);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, false);
        mHandler.removeCallbacksAndMessages(null);
        yunxinIm.logout();
        super.onDestroyView();
    }

    private void initView() {
        chat_message_list = findViewById(R.id.chat_message_list);
        has_new_msg = findViewById(R.id.has_new_msg);
        iv_custom = findViewById(R.id.iv_custom);
        tv_send_flower = findViewById(R.id.tv_send_flower);
        ll_face = findViewById(R.id.ll_face);
        iv_zan = findViewById(R.id.iv_zan);
        iv_smile = findViewById(R.id.iv_smile);
        iv_heart = findViewById(R.id.iv_heart);
        iv_111 = findViewById(R.id.iv_111);
        iv_666 = findViewById(R.id.iv_666);
        iv_999 = findViewById(R.id.iv_999);
        ll_flower = findViewById(R.id.ll_flower);
        tv_name = findViewById(R.id.tv_name);
        rl_tool_container = findViewById(R.id.rl_tool_container);
        chat_input = findViewById(R.id.chat_input);
        chat_tool = findViewById(R.id.chat_tool);
        chat_msg_clear = findViewById(R.id.chat_msg_clear);
        tv_face = findViewById(R.id.tv_face);
        tv_gift = findViewById(R.id.tv_gift);
        tv_face_indicator = findViewById(R.id.tv_face_indicator);
        tv_gift_indicator = findViewById(R.id.tv_gift_indicator);
        tv_score_count = findViewById(R.id.tv_score_count);
        rl_gift = findViewById(R.id.rl_gift);
        ll_send_flower = findViewById(R.id.ll_send_flower);

        //占位符点击事件,防止穿透
        findViewById(R.id.placeholder).setOnClickListener(this);

        tv_send_flower.setOnClickListener(this);
        iv_custom.setOnClickListener(this);
        iv_zan.setOnClickListener(this);
        iv_smile.setOnClickListener(this);
        iv_heart.setOnClickListener(this);
        iv_111.setOnClickListener(this);
        iv_666.setOnClickListener(this);
        iv_999.setOnClickListener(this);
        has_new_msg.setOnClickListener(this);
        chat_tool.setOnClickListener(this);
        tv_face.setOnClickListener(this);
        tv_gift.setOnClickListener(this);
        chat_msg_clear.setOnClickListener(this);
        ll_send_flower.setOnClickListener(this);
        rl_tool_container.setOnClickListener(this);
        chatAdapter = new ChatAdapter(list, getContext());
        chat_message_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        chat_message_list.setAdapter(chatAdapter);
        // Hides the new-message tip once the list can no longer scroll down, meaning the user has
        // reached the newest message.
        chat_message_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!chat_message_list.canScrollVertically(1)) {  //1表示向下滚动
                    has_new_msg.setVisibility(View.GONE);
                }

            }

        });
        // Any touch on the list closes the tool panel; returning false lets the list still scroll.
        chat_message_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rl_tool_container.setVisibility(View.GONE);
                return false;
            }
        });
        chat_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the IME send action is handled; returning false for other actions
                        // leaves them to the default handling.
                        if (actionId == EditorInfo.IME_ACTION_SEND) {
                            String msg = chat_input.getText().toString();
                            if (TextUtils.isEmpty(msg)) {
                                ToastUtils.showShort("请输入要发送的内容");
                                return true;
                            }
                            //先过滤敏感词汇, 结果在 classInListener 中处理
                            ClassInSocket.getInstance().msgFilter(msg);
                            // The input is cleared at once, before the filter answers, so a
                            // rejected message is not kept in the box.
                            chat_input.setText("");
                            return true;
                        }
                        return false;
                    }
                }

        );
    }

    /**
     * Called only from classInListener with the filtered text, never with raw input.
     */
    private void sendTextMsg(String msg) {
        //发送到云信
        yunxinIm.sendTextMsg(msg);
        if (TylivePlugin.Companion.getEnv() < 3) {//env 小于 3 时同时虚拟发送
            Utils.virtualSocket(msg);
        }
    }

    private void addMsg(List<IMMessage> incoming) {

    }

    private void addMsg(IMMessage message) {//收到新的消息处理
        // Read before adding, because after addMsgEnd the list could scroll even if the user was
        // at the bottom. Scrolled up: the tip is shown and the position kept; at the bottom: the
        // list follows the new message.
        boolean canScrollVertically = chat_message_list.canScrollVertically(1);
        chatAdapter.addMsgEnd(message);
        if (canScrollVertically) {  //1表示向下滚动
            has_new_msg.setVisibility(View.VISIBLE);
        } else {
            chat_message_list.smoothScrollToEnd();
        }
    }


    /**
     * A null name means the viewer's own flower and falls back to getViewerName().
     */
    private void showFlower(String name) {
        if (name == null) {
            name = TylivePlugin.Companion.getViewerName();
        }
        // Slides ll_flower in from one full width to the left; the view is made visible only when
        // the animation starts.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ll_flower, "translationX", -ll_flower.getWidth(), 0);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                ll_flower.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.start();
        String s       = yunxinIm.nameSub(name);
        // If nameSub returns empty text, the banner uses "我".
        String subName = TextUtils.isEmpty(s) ? "我" : s;
        tv_name.setText(subName + "送出一朵鲜花");
        //3秒后隐藏
        mHandler.removeMessages(FLOWER_HIDE);
        mHandler.sendEmptyMessageDelayed(FLOWER_HIDE, 3 * 1000);


    }

    /**
     * INVISIBLE rather than GONE keeps the view laid out, so ll_flower.getWidth() in showFlower
     * still gives the slide-in offset.
     */
    private void hideFlower() {
        ll_flower.setVisibility(View.INVISIBLE);
    }

    public void joinTeam() {
        final String id = yunxinIm.getTeamId();
        log("joinTeam()---id=" + id);
        // Applies to join with an empty postscript. Success and failure code 809 both load
        // history; any other code or exception is only logged.
        NIMClient.getService(TeamService.class).applyJoinTeam(id, "").setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                log("joinTeam()---id=" + id + "onSuccess");
                //入群成功拉取聊天记录

                getHistoryMsg();
            }

            @Override
            public void onFailed(int i) {
                if (i == 809/*已经在群里*/) {
                    log("joinTeam()---id=" + id + "已经在群里");

                    getHistoryMsg();

                } else {
                    log("joinTeam()---id=" + id + "" + "onFailedCode=" + i);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                log(throwable.toString());
            }
        });
    }

    private void getHistoryMsg() {
        // 拉取最近一天的消息, 最多100条, 消息类型为：custom、text

        MsgTypeEnum[] msgtypes  = {
                MsgTypeEnum.custom, MsgTypeEnum.text
        };
        // The anchor is an empty team message stamped now minus 86,400,000 ms (24*60*60*1000, well
        // within int range). Querying with QUERY_NEW up to the current time gives the messages of
        // the last 24 hours.
        IMMessage     anchor    = MessageBuilder.createEmptyMessage(yunxinIm.getTeamId(), SessionTypeEnum.Team, new Date().getTime() - 24 * 60 * 60 * 1000);
        int           limit     = 100;
        long          time      = new Date().getTime();
        QueryDirectionEnum direction = QueryDirectionEnum.QUERY_NEW;

        NIMClient.getService(MsgService.class).
                pullMessageHistoryExType(anchor, time, limit, direction, msgtypes).
                setCallback(new RequestCallback<List<IMMessage>>() {

                    @Override
                    public void onSuccess(List<IMMessage> imMessages) {
                        // The result replaces the adapter's list wholesale and then scrolls to the
                        // newest item. A null result, a failure or an exception leaves the list as
                        // it was.
                        if (imMessages != null) {
                            log("getHistoryMsg() onSuccess-----" + imMessages.size() + "条历史消息");
                            chatAdapter.setList(imMessages);
                            chatAdapter.notifyDataSetChanged();
                            chat_message_list.smoothScrollToEnd();
                        }
                    }

                    @Override
                    public void onFailed(int i) {

                    }

                    @Override
                    public void onException(Throwable throwable) {

                    }
                });

    }


    private void log(String s) {
        LogUtils.log("ChatFragment", s);
    }

    /**
     * Kept as a field so the same instance can be unregistered in onDestroyView. It sorts each
     * incoming message by type; messages whose session is not this team are skipped.
     */
    Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            for (IMMessage message : messages) {
                //只接收指定群通知
                log("收到消息:" + message.getFromAccount());
                if (!message.getSessionId().equals(yunxinIm.getTeamId())) {
                    continue;
                }
                Map<String, Object> remoteExtension;
                switch (message.getMsgType()) {
                    case custom:
                        remoteExtension = message.getRemoteExtension();
                        if (remoteExtension != null) {
                            // "type" may arrive as Integer or String; the Integer is turned into
                            // its string, so 0 and "0" both match "0". Other values, or a missing
                            // map, drop the message.
                            Object type = remoteExtension.get("type");
                            if (type instanceof Integer) {
                                type = "" + type;
                            }
                            if (type instanceof String) {
                                String t = (String) type;
                                if (t.equals("0")) {//鲜花
                                    // The banner uses the sender's nickname; flower messages are
                                    // not added to the list.
                                    showFlower(message.getFromNick());
                                } else if (t.equals("1")) {//一般消息
                                    addMsg(message);
                                }
                            }
                        }
                        break;
                    case text:
                        addMsg(message);
                        break;
                    case notification:
                        // Only a change between the stored mute flag and a fresh isMuted() result
                        // adds the notification. It is tagged in its local extension under
                        // MsgType.mute.name with the new state; other notifications are dropped.
                        boolean last = yunxinIm.lastIsMuted;
                        boolean now  = yunxinIm.isMuted();
                        if (last != now) {
                            Map<String, Object> localExt = new HashMap<>();//标记为禁言消息
                            localExt.put(MsgType.mute.name, now);
                            message.setLocalExtension(localExt);
                            addMsg(message);
                        }
                        break;
                }

            }
        }
    };
    /**
     * Removes a revoked message from the adapter; this is kept as a field so it can be
     * unregistered.
     */
    Observer<RevokeMsgNotification> revokeMessageObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification revokeMsgNotification) {
            //撤回信息
            IMMessage message = revokeMsgNotification.getMessage();
            chatAdapter.deleteMsg(message);

        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The button's selected state is the 5 s cooldown flag. A click at t=0 marks it and queues
        // FLOWER_ENABLE for t=5 and FLOWER_HIDE for t=3. A second click at t=2 only toasts, and
        // from t=5 the button works again.
        if (id == R.id.tv_send_flower) {
            if (tv_send_flower.isSelected()) {//发送过快
                ToastUtils.showShort("消息发送过快");

            } else {
                mHandler.sendEmptyMessageDelayed(FLOWER_ENABLE, 5 * 1000);
                mHandler.sendEmptyMessageDelayed(FLOWER_HIDE, 3 * 1000);
                tv_send_flower.setSelected(true);
                consumeIntegral();
            }
        } else if (id == R.id.chat_tool) {
            msgListOpenOrClose();
        } else if (id == R.id.iv_zan) {
            // Each picture button scrolls to the end first, then sends the CustomMsg name of that
            // picture.
            chat_message_list.smoothScrollToEnd();
            yunxinIm.sendPic(CustomMsg.zan.name);
        } else if (id == R.id.iv_smile) {
            chat_message_list.smoothScrollToEnd();
            yunxinIm.sendPic(CustomMsg.smile.name);
        } else if (id == R.id.iv_heart) {
            chat_message_list.smoothScrollToEnd();
            yunxinIm.sendPic(CustomMsg.heart.name);
        } else if (id == R.id.iv_111) {
            chat_message_list.smoothScrollToEnd();
            yunxinIm.sendPic(CustomMsg.pic111.name);
        } else if (id == R.id.iv_666) {
            chat_message_list.smoothScrollToEnd();
            yunxinIm.sendPic(CustomMsg.pic666.name);
        } else if (id == R.id.iv_999) {
            chat_message_list.smoothScrollToEnd();
            yunxinIm.sendPic(CustomMsg.pic999.name);
        } else if (id == R.id.has_new_msg) {
            chat_message_list.smoothScrollToEnd();
        } else if (id == R.id.tv_face) {
            tv_face.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            tv_face_indicator.setVisibility(View.VISIBLE);
            tv_gift.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_text));
            tv_gift_indicator.setVisibility(View.GONE);
            ll_face.setVisibility(View.VISIBLE);
            rl_gift.setVisibility(View.GONE);
        } else if (id == R.id.tv_gift) {
            tv_face.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_text));
            tv_face_indicator.setVisibility(View.GONE);
            tv_gift.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            tv_gift_indicator.setVisibility(View.VISIBLE);
            ll_face.setVisibility(View.GONE);
            rl_gift.setVisibility(View.VISIBLE);
        } else if (id == R.id.chat_msg_clear) {
            // Clears only the adapter's local list; nothing is deleted on the server.
            chatAdapter.clearMsg();
        }
    }

    /**
     * Toggles the tool panel between VISIBLE and GONE; touching the list also closes it.
     */
    private void msgListOpenOrClose() {
        rl_tool_container.setVisibility(rl_tool_container.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

}
