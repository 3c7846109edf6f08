/*
 * Inflates the chat layout, then onViewCreated binds the four views and the send button and
 * subscribes to status and message events, delivering both on the main thread. Both subscriptions
 * live in one CompositeDisposable that onDestroyView clears, so bus callbacks stop touching the
 * views once they are gone. Sending asks the hosting Activity, which must implement
 * IPolyvHomeProtocol, for the chat manager.
 */
package com.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.easefun.polyv.cloudclass.chat.PolyvChatManager;
import com.easefun.polyv.cloudclassdemo.watch.IPolyvHomeProtocol;
import com.easefun.polyv.cloudclassdemo.watch.chat.PolyvChatBaseFragment;
import com.easefun.polyv.commonui.utils.PolyvSingleRelayBus;
import com.easefun.polyv.foundationsdk.rx.PolyvRxBus;
import com.pelrenix.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * Chat panel of the live page: shows the connect status and each chat message that LiveActivity
 * relays on the two buses, and sends what the viewer types through the page's chat manager.
 */
public class ChatFragment extends Fragment {
    /** Normal live (true) or class-room live (false); the panel looks the same for both. */
    private boolean normalLive = true;
    private TextView chatStatus;
    private TextView chatMessages;
    private ScrollView chatScroll;
    private EditText chatInput;
    /**
     * Holds both bus subscriptions; clear rather than dispose leaves the container usable, so a
     * view created again can add new subscriptions.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void setNormalLive(boolean normalLive) {
        this.normalLive = normalLive;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These ids must exist in fragment_chat, or the fields stay null and the first status or
        // message event throws.
        chatStatus = view.findViewById(R.id.chat_status);
        chatMessages = view.findViewById(R.id.chat_messages);
        chatScroll = view.findViewById(R.id.chat_scroll);
        chatInput = view.findViewById(R.id.chat_input);
        view.findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // The relay bus hands over the last status, so a login made before this view still shows.
        disposables.add(PolyvSingleRelayBus.get().toObservable(PolyvChatBaseFragment.ConnectStatus.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PolyvChatBaseFragment.ConnectStatus>() {
                    @Override
                    public void accept(PolyvChatBaseFragment.ConnectStatus status) {
                        // The int status code is turned into display text by statusText.
                        chatStatus.setText(statusText(status.status));
                    }
                }));
        disposables.add(PolyvRxBus.get().toObservable(PolyvChatBaseFragment.EventMessage.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PolyvChatBaseFragment.EventMessage>() {
                    @Override
                    public void accept(PolyvChatBaseFragment.EventMessage message) {
                        showMessage(message);
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        // Clearing before the view goes means a late bus event cannot write into a detached
        // TextView.
        disposables.clear();
        super.onDestroyView();
    }

    private void send() {
        // Trimmed so that input of only spaces counts as empty and is not sent.
        String text = chatInput.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        // requireActivity throws if the fragment is detached, and the cast fails unless the host
        // Activity implements IPolyvHomeProtocol.
        PolyvChatManager chatManager = ((IPolyvHomeProtocol) requireActivity()).getChatManager();
        // The input is cleared only when sendChatMessage returns true, so after a failed send the
        // text stays for another try.
        if (chatManager.sendChatMessage(text)) {
            chatInput.setText("");
        }
    }

    private void showMessage(PolyvChatBaseFragment.EventMessage message) {
        // One line per message with a full-width colon: nick "A" and message "hi" append "A：hi".
        chatMessages.append(message.nick + "：" + message.message + "\n");
        // Posted so the scroll runs after the new text is laid out; scrolling at once would use
        // the old content height.
        chatScroll.post(new Runnable() {
            @Override
            public void run() {
                chatScroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private String statusText(int status) {
        // Any code other than logging in or login success, including unknown ones, shows as
        // disconnected.
        switch (status) {
            case PolyvChatManager.STATUS_LOGINING:
                return "聊天室连接中…";
            case PolyvChatManager.STATUS_LOGINSUCCESS:
                return "聊天室已连接";
            default:
                return "聊天室已断开";
        }
    }
}
