// Stand-in for the demo module's watch-page protocol (com.easefun.polyv): the methods
// com.page.LiveActivity implements for its player and chat parts.
package com.easefun.polyv.cloudclassdemo.watch;

import android.view.ViewGroup;

import com.easefun.polyv.cloudclass.chat.PolyvChatManager;
import com.easefun.polyv.cloudclass.video.PolyvCloudClassVideoView;

public interface IPolyvHomeProtocol {
    PolyvCloudClassVideoView getVideoView();

    String getSessionId();

    PolyvChatManager getChatManager();

    void addUnreadChat(int chatNums);

    void addUnreadQuiz(int quizNums);

    ViewGroup getImageViewerContainer();

    void moveChatLocation(boolean isMove);

    ViewGroup getChatEditContainer();

    void sendDanmu(CharSequence content);

    boolean isSelectedChat();

    boolean isSelectedQuiz();

    void updatePaintStatus(boolean isPainting);
}
