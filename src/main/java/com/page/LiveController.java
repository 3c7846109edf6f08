/*
 * Drives the live player's landscape controls: it inflates the bar, sends back, chat and refresh
 * clicks to the host activity or the video view, and shows a one-step bitrate suggestion during
 * long buffering. playByMode stores the last parameters so refresh can replay with them. The host
 * activity calls pause and resume to follow its lifecycle. The controller must be built with an
 * Activity context, because initialView casts to Activity.
 */
package com.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.easefun.polyv.businesssdk.model.video.PolyvBitrateVO;
import com.easefun.polyv.businesssdk.model.video.PolyvCloudClassVideoParams;
import com.easefun.polyv.businesssdk.model.video.PolyvLiveLinesVO;
import com.easefun.polyv.cloudclass.video.PolyvCloudClassVideoView;
import com.easefun.polyv.cloudclass.video.api.IPolyvCloudClassController;
import com.easefun.polyv.cloudclassdemo.watch.player.live.PolyvCloudClassVideoHelper;
import com.easefun.polyv.commonui.PolyvCommonMediacontroller;
import com.easefun.polyv.commonui.player.IPolyvBusinessMediaController;
import com.pelrenix.R;

import java.util.List;

/// controller for controll live video
public class LiveController extends PolyvCommonMediacontroller<PolyvCloudClassVideoView>
        implements IPolyvCloudClassController, IPolyvBusinessMediaController<PolyvCloudClassVideoView, PolyvCloudClassVideoHelper>, View.OnClickListener {
    /**
     * Log tag, declared but not read in the code below.
     */
    private static final String TAG = "PolyvCloudClassMediaController";

    // popupwindow，用于码率切换
    private PopupWindow bitRatePopupWindow;

    // 上下控件的父控件
    private LinearLayout ll_bottom;
    private LinearLayout ll_top;

    // 返回按钮
    private ImageView videoBackLand;
    // 打开和关闭聊天室按钮
    private ImageView openChat;
    // 直播刷新按钮
    private ImageView iv_video_refresh;

    // 是否正在暂停
    private boolean isPaused;

    // 用于与直播房间页面交互的接口
    private LiveHomeInterface liveHomePresenter;
    /**
     * The last parameters given to playByMode; null until the first play, so refresh does nothing
     * before then.
     */
    PolyvCloudClassVideoParams cloudClassVideoParams;

    public LiveController(@NonNull Context context) {
        // The constructors chain down to the three-argument one, with -1 as the default style
        // attribute.
        this(context,null);
    }

    public LiveController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public LiveController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 界面初始化
     */
    @Override
    protected void initialView() {
        // The cast throws unless the controller was created with an Activity context.
        context = (Activity) getContext();
        rootView = View.inflate(context, R.layout.live_controller_land, this);
        initView();
        addListener();
        // The host is stored only if it implements LiveHomeInterface; otherwise the chat button
        // does nothing.
        if(context instanceof LiveHomeInterface){
            liveHomePresenter = (LiveHomeInterface) context;
        }
    }

    @Override
    public void initialConfig(ViewGroup anchor) {
        super.initialConfig(anchor);
    }

    private void initView() {
        videoControllerLand = rootView.findViewById(R.id.video_controller_land);
        videoBackLand = rootView.findViewById(R.id.iv_video_back_land);
        openChat = rootView.findViewById(R.id.open_chat);
        iv_video_refresh = rootView.findViewById(R.id.iv_video_refresh);

        ll_top = rootView.findViewById(R.id.ll_top);
        ll_bottom = rootView.findViewById(R.id.ll_bottom);
    }

    private void addListener() {
        videoBackLand.setOnClickListener(this);
        openChat.setOnClickListener(this);
        iv_video_refresh.setOnClickListener(this);
        ll_top.setOnClickListener(this);
        ll_bottom.setOnClickListener(this);


    }


    private void showBitrateChangeView() {
        // Does nothing when bitrate info or its list of definitions is missing.
        if (polyvLiveBitrateVO != null && polyvLiveBitrateVO.getDefinitions() != null) {
            // Already at the last definition, so there is nothing to step to. Example: with three
            // definitions and position 2, it returns here.
            if (currentBitratePos == polyvLiveBitrateVO.getDefinitions().size() - 1) {
                return;
            }
            if (bitRatePopupWindow == null) {
                // The window is created lazily and set to null again on dismiss, so each showing
                // after a dismiss inflates a new one.
                creatBitrateChangeWindow();
            }
            int[] location = new int[2];
            View showView = iv_video_refresh;
            showView.getLocationOnScreen(location);

            View view = bitRatePopupWindow.getContentView();

            TextView tv_bitrate_source = view.findViewById(R.id.live_bitrate_popup_definition);
            // Suggests the next definition; the max keeps a position of -1 at index 0. Example:
            // position 0 shows index 1.
            int showIndex = Math.max(0, currentBitratePos + 1);
            tv_bitrate_source.setText(polyvLiveBitrateVO.getDefinitions().get(showIndex).definition);
            tv_bitrate_source.setOnClickListener(this);
            //这个view需要在measure之后获取到宽高
            view.measure(0, 0);
            int measuredHeight = view.getMeasuredHeight();
            // Places the popup 10px right of the refresh button's left edge and 10px above its
            // top.
            bitRatePopupWindow.showAtLocation(showView, Gravity.NO_GRAVITY, location[0] + 10, location[1] - measuredHeight - 10);
        }
    }


    @Override
    public void initialBitrate(PolyvBitrateVO bitrate) {
        super.initialBitrate(bitrate);
    }

    @Override
    public void initialLines(List<PolyvLiveLinesVO> lines) {
        super.initialLines(lines);
    }

    private void hideBitPopup() {
        if (bitRatePopupWindow != null) {
            bitRatePopupWindow.dismiss();
        }
    }

    private void creatBitrateChangeWindow() {
        View view = View.inflate(getContext(), R.layout.polyv_live_bitrate_popu_layout, null);
        // The last argument makes the window focusable from creation; the calls below set it again
        // explicitly.
        bitRatePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        bitRatePopupWindow.setFocusable(true);// 设置允许获取焦点
        bitRatePopupWindow.setTouchable(true);//设置PopupWindow可触摸
        // A background drawable is set so that outside touches can dismiss the popup.
        bitRatePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //点击窗口外可关闭弹窗
        bitRatePopupWindow.setOutsideTouchable(true);
        bitRatePopupWindow.update();
        bitRatePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Setting this to null makes showBitrateChangeView build a new window next time.
                bitRatePopupWindow = null;
            }
        });
    }

    @Override
    public void changeToLandscape() {
        super.changeToLandscape();
    }

    @Override
    public void changeToPortrait() {
        super.changeToPortrait();
    }


    @Override
    public void onLongBuffering(String code) {
        // Long buffering is the only trigger for the bitrate suggestion.
        showBitrateChangeView();
    }

    @Override
    public void setAnchorView(View view) {

    }

    @Override
    public void addHelper(PolyvCloudClassVideoHelper videoHelper) {
    }

    @Override
    public void updateControllerWithCloseSubView() {

    }

    public void updateMoreLayout(int position) {

    }

    @Override
    public void showMicPhoneLine(int lineStatus) {

    }

    @Override
    public void hide() {
        super.hide();

    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void showOnce(View view) {
        // Only makes the controller visible; it does not call show().
        setVisibility(VISIBLE);
    }

    @Override
    public boolean isPPTSubView() {
        return showPPTSubView;
    }

    @Override
    public void setViewBitRate(String liveAppKey, int streamId) {


    }

    private void refreshVideoView() {
        // Replays with the stored parameters; does nothing before the first playByMode.
        if (cloudClassVideoParams != null)
            playByMode(cloudClassVideoParams);

    }

    public void playByMode(@NonNull PolyvCloudClassVideoParams videoParams) {
        cloudClassVideoParams = videoParams;
        // Stores the parameters first so a later refresh can reuse them.
        this.polyvVideoView.playByMode(cloudClassVideoParams, 1002);
    }

    @Override
    public void onPrepared(PolyvCloudClassVideoView videoView) {

    }

    private void togglePauseBtn(boolean hadReset) {
        // The flag flips in both paths; hadReset true only updates the flag and does not touch the
        // player.
        isPaused = !isPaused;
        if (!hadReset) {
            if (isPaused) {
                this.polyvVideoView.pause();
            } else {
                // Unpausing replays the stream rather than calling start.
                refreshVideoView();
            }
        }

    }

    public void onLiveEnd() {
    }

    public void onVideoViewPrepared() {
        if (isPaused) {
            // The view was prepared again while marked paused, so only the flag is cleared and the
            // player is left alone.
            togglePauseBtn(true);
        }
    }
    public void resume(){
        // Checking isPlaying first avoids calling start on a stream that is already playing.
        if(polyvVideoView!=null&&!polyvVideoView.isPlaying()){
            polyvVideoView.start();
        }
    }

    public void pause(){
        // Pauses only while playing, so repeated calls from onPause and dialogExit have no effect.
        if(polyvVideoView!=null&&polyvVideoView.isPlaying()){
            polyvVideoView.pause();
        }
    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl videoView) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();// 获取被点击控件id
        // Any click shows the control bar again before the button is handled.
        this.show();
        if (id == R.id.open_chat) {// 聊天界面切换按钮
            if (liveHomePresenter != null)
                liveHomePresenter.switchChat(openChat);
        } else if (id == R.id.iv_video_back_land) {// 返回按钮，关闭页面
            if (context != null)
                context.finish();
        }
        else if (id == R.id.iv_video_refresh) {//刷新直播按钮
            refreshVideoView();
        }
    }

    @Override
    public void updatePPTShowStatus(boolean showStatus) {

    }

    @Override
    public void release() {

    }

    @Override
    public void destroy() {

    }
}
