/*
 * Wraps the NetEase NIM SDK as a lazily created singleton for one team chat session. The first
 * getInstance call creates the instance, and the constructor initializes the SDK. Login and logout
 * go through the auth service. Every outgoing message is built for the team id from TylivePlugin,
 * sent, and, on success, also saved locally. Custom messages carry their kind and picture name
 * only in the remote extension map under typeKey and nameKey, so a receiver must read those keys.
 * isMuted caches the team-wide mute flag in lastIsMuted.
 */
package com.ralsaren.tylive.im;

import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.ralsaren.tylive.TylivePlugin;
import com.ralsaren.tylive.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class YunXinIm implements BaseIm {

    /**
     * Result of the latest isMuted call; it stays false until isMuted runs.
     */
    public boolean lastIsMuted = false;

    private static YunXinIm instance;

    /**
     * Called only from getInstance, so init runs when the single instance is first created.
     */
    private YunXinIm() {
      init();
    }

    public static YunXinIm getInstance() {
        if (null == instance)
            instance = new YunXinIm();
        return instance;
    }

    @Override
    public void init() {
        NIMClient.initSDK();
    }

    @Override
    public void login() {
        // Account and token are read from TylivePlugin at call time, so they must be set before
        // login.
        LoginInfo info = new LoginInfo(TylivePlugin.Companion.getImAccount(), TylivePlugin.Companion.getImToken(), appKey());
        NIMClient.getService(AuthService.class).login(info);
    }

    @Override
    public void logout() {
        NIMClient.getService(AuthService.class).logout();
    }

    @Override
    public String appKey() {
        return "YOUR_NIM_APP_KEY";
    }



    /**
     * Create Custom Msg IMMessage
     * @param type 0 flower 1 Img
     * @param picName picName
     * @return IMMessage
     */
    private IMMessage createCustomMsg(String type, String picName){
         // The attachment is null, so the message's payload is only the extension map set below.
         IMMessage message = MessageBuilder.createCustomMessage(
                    getTeamId(), // The other side SessionType.P2P corresponding to Account，Team corresponding to Tid
                    SessionTypeEnum.Team, // Session type
                    null                              // Attachment, may be empty
            );

        Map<String, Object> map = new HashMap<>();
        map.put(typeKey, type);
        map.put(nameKey, picName);
        // Example: sendPic("a.png") yields the extension {type="1", pic_name="a.png"}.
        message.setRemoteExtension(map);
        return message;
    }

    private IMMessage createTextMsg(String content){
      return MessageBuilder.createTextMessage(
                getTeamId(), // The other side SessionType.P2P corresponding to Account，Team corresponding to Tid
                SessionTypeEnum.Team, // Session type
                content
        );
    }

    private void sendMsg(IMMessage message){
        // This final copy lets the anonymous callback hand the same message to sendLocal.
        final IMMessage msg = message;
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            // Only a confirmed send is stored locally; the failure and exception paths never call
            // sendLocal.
            @Override
            public void onSuccess(Void param) {
                //Success

                sendLocal(msg);

            }

            @Override
            public void onFailed(int code) {
                //fail
                log("onFailed()---code="+code);
                // Codes 802, 812 and 408 each get their own toast (muted, chat room closed, login
                // problem). Any other code appears in a generic failure toast.
                if (code == 802) {
                    ToastUtils.showShort("你已被禁言，请认真听讲");
                }else if (code == 812) {
                    ToastUtils.showShort("聊天室已关闭，请认真听讲");
                }else if (code == 408) {
                    ToastUtils.showShort("聊天室登录异常，尝试重新进入直播间");
                }else{
                    ToastUtils.showShort("发送消息失败，错误码" + code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                //exception
                log("onException()---" + exception);
                ToastUtils.showShort("发送消息失败");
            }
        });
    }

    public void sendFlower(){
        log("sendCustom()---type="+"0"+"picName="+ CustomMsg.flower.name);
        // Type "0" marks a flower, and the picture name is fixed to CustomMsg.flower.name.
        sendMsg(createCustomMsg("0", CustomMsg.flower.name));
    }

    public void sendPic(String picName){
        log("sendCustom()---type="+"1"+"picName="+ picName);
        sendMsg(createCustomMsg("1", picName));
    }

    public void sendTextMsg(String content){
        sendMsg(createTextMsg(content));
    }


    //local send msg
    public void sendLocal(IMMessage message){
        // Saves the message to the SDK's local store with the second argument true. sendMsg calls
        // this after a successful send.
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, true);
    }


    private void log(String msg) {
        LogUtils.log(TAG, msg);
    }

    private static final String TAG = "ChatFragment";

    public String getTeamId(){
        return TylivePlugin.Companion.getTeamId();
    }

    public boolean isMuted(){
        // A team the SDK cannot find is treated as not muted.
        Team team = NIMClient.getService(TeamService.class).queryTeamBlock(getTeamId());
        lastIsMuted = team != null && team.isAllMute();
        return lastIsMuted;
    }

    public static final String typeKey = "type";
    public static final String nameKey = "pic_name";

    /**
     * Trims a nickname to the part before its first underscore, capped at four characters.
     * Example: "alice_12" has its underscore at index 5, giving "alice" and then "alic"; "bo_x"
     * gives "bo". A name with no underscore, or with one at index 0, is returned whole whatever
     * its length. Null or empty input comes back unchanged.
     */
    public String nameSub(String nickName) {
        if (!TextUtils.isEmpty(nickName)) {
            int index = nickName.indexOf("_");
            if (index > 0) {
                nickName = nickName.substring(0, index);
                if (nickName.length() > 4) {
                    nickName = nickName.substring(0, 4);
                }
            }
        }
        return nickName;
    }
}
