/*
 * Hosts a full-screen live class: it builds the player from the plugin's channel and viewer
 * values, logs into chat and relays chat events onto event buses, and connects a socket whose
 * command codes swap interactive overlay fragments on top of the player. A delayed handler message
 * and some socket commands lead to the same exit dialog, which pauses playback and finishes the
 * activity when confirmed. onCreate sets up the player, the chat and the socket, in that order,
 * and onDestroy releases them. liveController is assigned in initLiveVideo, so onResume, onPause
 * and dialogExit depend on onCreate having run first.
 */
package com.page;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.easefun.polyv.businesssdk.model.video.PolyvCloudClassVideoParams;
import com.easefun.polyv.cloudclass.chat.PolyvChatManager;
import com.easefun.polyv.cloudclass.chat.PolyvConnectStatusListener;
import com.easefun.polyv.cloudclass.chat.PolyvNewMessageListener2;
import com.easefun.polyv.cloudclass.video.PolyvCloudClassVideoView;
import com.easefun.polyv.cloudclassdemo.watch.IPolyvHomeProtocol;
import com.easefun.polyv.cloudclassdemo.watch.chat.PolyvChatBaseFragment;
import com.easefun.polyv.commonui.utils.PolyvSingleRelayBus;
import com.easefun.polyv.foundationsdk.rx.PolyvRxBus;
import com.pelrenix.FlutterLivePlugin;
import com.pelrenix.R;
import com.welnetro.AnswerQuestionFragment;
import com.welnetro.AnswerResultFragment;
import com.welnetro.ClassInFragment;
import com.welnetro.ClassPkFragment;
import com.welnetro.GroupPkFragment;
import com.welnetro.RedPackageFragment;
import com.socket.SocketManager;
import com.ralsaren.tylive.socket.entity.BaseMsg;

import java.util.Date;

/// main activity for display live video
public class LiveActivity extends AppCompatActivity implements IPolyvHomeProtocol,LiveHomeInterface {
    /**
     * Wraps the video view and its controller; created in initLiveVideo and read by getVideoView
     * and getSessionId, so both need onCreate to have run.
     */
    private LiveVideoItem liveVideoItem;
    /**
     * The message code mHandler checks before it opens the exit dialog.
     */
    public  static  final int EXIT_LIVE = 1223;
    private FrameLayout playerContainer;
    private FrameLayout chatContainer;
    /**
     * Whether the chat panel is visible; it starts true and is flipped only by switchChat.
     */
    private boolean showChat = true;
    private PolyvChatManager chatManager = PolyvChatManager.getInstance();
    private ChatFragment chatFragment;
    /**
     * Shared socket instance: connected in initClassInSocket, and its listener is removed before
     * it is disconnected in onDestroy.
     */
    SocketManager socketManager = SocketManager.getInstance();
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        // keep screen always on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // the window does not adjust when soft input appears
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Views are looked up first because initLiveVideo adds the player into playerContainer.
        initView();
        initLiveVideo();
        initChatRoom();
        initClassInSocket();

        // exit 20 minutes after the scheduled end time
        long delay = FlutterLivePlugin.Companion.getEndTime() - new Date().getTime() + 1000 * 60 * 20;
        mHandler.sendEmptyMessageDelayed(EXIT_LIVE, delay);
    }

    /**
     * Created on the UI thread with no looper given, so messages run there and can safely show the
     * dialog.
     */
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==EXIT_LIVE){

                // false picks the plain exit layout rather than the logout one.
                dialogExit(false);
            }
        }
    };

    protected void onResume() {
        super.onResume();
        // Restarts playback only if it is stopped (see LiveController.resume).
        liveController.resume();
    }

    protected void onPause() {
        super.onPause();
        liveController.pause();

    }


    protected void onDestroy() {
        // Clears the pending timed exit so the dialog cannot be built on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        // The listener is removed before disconnecting, so no command reaches this activity during
        // teardown.
        socketManager.removeListener(msgListener);
        socketManager.disConnect();
        chatManager.destroy();
        liveVideoItem.getVideoView().destroy();
        liveController.destroy();
        liveVideoItem.destroy();

        super.onDestroy();
    }

    private void initView() {
        playerContainer = findViewById(R.id.player_container);
        chatContainer = findViewById(R.id.chat_container);
    }

    LiveController liveController;
    /**init live video*/
    private void initLiveVideo() {
        liveVideoItem = new LiveVideoItem(this);
        // The channel, user and viewer values come from the plugin's companion and must already be
        // set when this activity starts.
        PolyvCloudClassVideoParams cloudClassVideoParams = new PolyvCloudClassVideoParams(FlutterLivePlugin.Companion.getChannelId(),
                FlutterLivePlugin.Companion.getUserId(), FlutterLivePlugin.Companion.getViewerId());
        cloudClassVideoParams.buildOptions("wait_ad", true)
                .buildOptions("marquee", true)
                .buildOptions("params2",FlutterLivePlugin.Companion.getViewerName());

        // The controller is taken from the item before the item is attached, and playback starts
        // only once the view is in the container.
        liveController=liveVideoItem.getController();
        playerContainer.addView(liveVideoItem);
        liveController.playByMode(cloudClassVideoParams);
    }

    private void initChatRoom() {
        chatManager.setAccountId(FlutterLivePlugin.Companion.getViewerId());
        // chat room connect
        chatManager.addConnectStatusListener(new PolyvConnectStatusListener() {
            @Override
            public void onConnectStatusChange(int status, @Nullable Throwable throwable) {
                PolyvSingleRelayBus.get().post(new PolyvChatBaseFragment.ConnectStatus(status, throwable));
            }
        });
        // new message listener
        chatManager.addNewMessageListener(new PolyvNewMessageListener2() {
            @Override
            public void onNewMessage(String message, String event, String nick) {
                // Each chat message is wrapped with its event name and nickname and posted on the
                // Rx bus, so subscribers, not this activity, handle it.
                PolyvChatBaseFragment.EventMessage eventMessage=new PolyvChatBaseFragment.EventMessage(message,event,nick);
                PolyvRxBus.get().post(eventMessage);
            }


            @Override
            public void onDestroy() {


            }
        });

        // Listeners are registered before login so the first connect status and messages are not
        // missed.
        chatManager.login(FlutterLivePlugin.Companion.getViewerId(), FlutterLivePlugin.Companion.getChannelId(),FlutterLivePlugin.Companion.getViewerName());

        // add chat fragment
        chatFragment = new ChatFragment();
        // Set before the fragment is committed, so it takes effect when the fragment attaches.
        chatFragment.setNormalLive(false);
        chatContainer = findViewById(R.id.chat_container);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.chat_container, chatFragment);
        ft.commit();

    }
    /**
     * Connect first, then register; commands reach msgListener once the socket delivers them.
     */
    private void initClassInSocket(){
        socketManager.connect();
        socketManager.addMessageListener(msgListener);
    }
    /**
     * The last dialog shown by dialogExit; kept so a new call can dismiss it before showing
     * another.
     */
    AlertDialog exitDialog;
    private SocketManager.MessageListener msgListener = new SocketManager.MessageListener() {
        @Override
        public void onMsg(BaseMsg msg) {
            // Unknown command codes fall through the switch and are ignored.
            switch (msg.cmd){
                case 106: // answer result
                    // The timeout is sent only when the current overlay is an answer-result
                    // fragment; otherwise command 106 is dropped.
                    if(classInFragment instanceof AnswerResultFragment){
                        classInFragment.timeout();
                    }
                    break;
                case 101:
                case 103: // answer question
                    // Both codes open the question overlay; any earlier overlay is replaced.
                    addClassInFragment(new AnswerQuestionFragment(),msg);
                    break;
                case 102: // start group pk
                    addClassInFragment(new GroupPkFragment(),msg);
                    break;
                case 105: // start class pk
                    addClassInFragment(new ClassPkFragment(),msg);
                    break;
                case 104: // red package
                    addClassInFragment(new RedPackageFragment(),msg);
                    break;
                case 100: // disconnect socket and exit live
                    // The socket is disconnected before the dialog opens, so no more commands
                    // arrive while it is up.
                    if(socketManager!=null){
                        socketManager.disConnect();
                    }
                    dialogExit(true);

                    break;
                case 14: // exit live
                    dialogExit(false);
                    break;
            }
        }
    };

    /**
     * Uses the decor view's window token; if the decor view does not exist yet, nothing is hidden.
     */
    private void hideInput(){
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getWindow().peekDecorView();
        if (v != null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }


    private void dialogExit(boolean logout){

        // Dismissing the earlier dialog keeps only one on screen when the timer and a socket
        // command both fire.
        if(exitDialog!=null&& exitDialog.isShowing()){
            exitDialog.dismiss();
        }
        liveController.pause();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // true picks the logout layout, used for command 100; both layouts must contain a view
        // with id confirm.
        View view = logout?View.inflate(this, R.layout.dialog_exit_logout, null):View.inflate(this,R.layout.dialog_exit,null);
        View confirm=view.findViewById(R.id.confirm);
        builder.setView(view);
        // Not cancelable, so back and outside taps do nothing; confirm is the only way out, and it
        // finishes the activity.
        builder.setCancelable(false);
        // builder.show() returns the dialog, which is stored so the confirm handler and later
        // calls can reach it.
        exitDialog=builder.show();
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                exitDialog.dismiss();
            }
        });


    }

    private void addClassInFragment(ClassInFragment fragment, BaseMsg msg){
        // Data is attached before the transaction so the fragment has it when it is created.
        ClassInFragment.putData(msg,fragment);
        // Hides the keyboard so the overlay is not hidden behind it.
        hideInput();
        if(classInFragment!=null){
            // Only one overlay is kept: the old one is finished before the new one is added.
            removeClassInFragment();
        }
        classInFragment = fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.player_container, classInFragment);
        // Allows state loss so a socket command that arrives after state is saved does not throw.
        ft.commitAllowingStateLoss();
    }
    private void removeClassInFragment(){
        if(classInFragment != null) {
            classInFragment.finish();
            classInFragment = null;
        }
    }

    /**
     * The overlay on screen now, or null; it is changed only by addClassInFragment and
     * removeClassInFragment.
     */
    ClassInFragment classInFragment;

    @Override
    public PolyvCloudClassVideoView getVideoView() {
        return liveVideoItem.getVideoView();
    }

    @Override
    public String getSessionId() {
        // Falls back to a fixed id when the video view has no model yet; otherwise returns the
        // channel session id.
        return liveVideoItem.getVideoView().getModleVO()==null?"1223":liveVideoItem.getVideoView().getModleVO().getChannelSessionId();
    }

    @Override
    public PolyvChatManager getChatManager() {
        return chatManager;
    }

    @Override
    public void switchChat(View chatView) {
        // The button's selected state takes the old value before the flip; e.g. at start, showChat
        // is true, so the button becomes selected and the panel becomes GONE.
        chatView.setSelected(showChat);
        showChat = !showChat;
        chatContainer.setVisibility(showChat ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addUnreadChat(int chatNums) {
    }

    @Override
    public void addUnreadQuiz(int quizNums) {
    }

    @Override
    public ViewGroup getImageViewerContainer() {
        return null;
    }

    @Override
    public void moveChatLocation(boolean isMove) {

    }

    @Override
    public ViewGroup getChatEditContainer() {
        return null;
    }

    @Override
    public void sendDanmu(CharSequence content) {

    }

    @Override
    public boolean isSelectedChat() {
        return false;
    }

    @Override
    public boolean isSelectedQuiz() {
        return false;
    }

    @Override
    public void updatePaintStatus(boolean isPainting) {

    }

}
