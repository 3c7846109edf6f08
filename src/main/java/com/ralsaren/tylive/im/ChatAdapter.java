/*
 * Shows NIM SDK chat messages in a RecyclerView, choosing a row kind for each message.
 * getItemViewType reads the message's SDK type and, for custom messages, its remote extension to
 * pick an index from MsgType or CustomMsg. onCreateViewHolder maps that index to a holder class
 * and layout, and onBindViewHolder casts the holder back using the same index, so these three
 * methods must stay in step. addMsgEnd, deleteMsg and clearMsg change the given list in place and
 * then make the matching notify call.
 */
package com.ralsaren.tylive.im;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ralsaren.tylive.R;
import com.ralsaren.tylive.TylivePlugin;
import com.ralsaren.tylive.utils.LogUtils;

import java.util.List;
import java.util.Map;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's own list object, so adding, removing or clearing here changes it for
     * everyone holding the reference.
     */
    private List<IMMessage> list;
    private Context context;

    public ChatAdapter(List<IMMessage> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Swaps the backing list without a notify call, so rows already on screen are not refreshed by
     * this method alone.
     */
    public void setList(List<IMMessage> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Unknown and flower rows get a bare empty View. Every index not matched here, including
        // the six picture kinds, gets the custom layout.
        if (viewType == MsgType.mute.index) {
            View view = LayoutInflater.from(context).inflate(R.layout.chat_msg_notification, null, false);
            return new NotificationMsgHolder(view);
        } else if (viewType == CustomMsg.unknown.index || viewType == CustomMsg.flower.index) {
            return new UnknownHolder(new View(context));
        } else if (viewType == MsgType.text.index) {
            View view = LayoutInflater.from(context).inflate(R.layout.chat_msg_text, null, true);
            return new TextMsgHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.chat_msg_custom, null, true);
            return new CustomMsgHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        IMMessage chatInfo = list.get(position);
        int itemViewType = getItemViewType(position);

        LogUtils.logNoKibana("ChatFragment", "itemViewType=" + itemViewType);

        // These six indexes are the ones given a CustomMsgHolder in onCreateViewHolder, which is
        // why the cast below holds.
        if (itemViewType == CustomMsg.pic111.index
                || itemViewType == CustomMsg.pic666.index
                || itemViewType == CustomMsg.pic999.index
                || itemViewType == CustomMsg.smile.index
                || itemViewType == CustomMsg.zan.index
                || itemViewType == CustomMsg.heart.index) {
            CustomMsgHolder cHolder = (CustomMsgHolder) holder;
            cHolder.iv_custom.setVisibility(View.VISIBLE);
            cHolder.iv_custom.setImageResource(getImageResource(itemViewType));
            bindName(chatInfo, cHolder.tv_name);
        } else if (itemViewType == MsgType.mute.index) {
            Map<String, Object> localExtension = chatInfo.getLocalExtension();
            NotificationMsgHolder nHolder = (NotificationMsgHolder) holder;
            // The on/off state of a team update notice comes from the message's local extension
            // under the mute name key. True shows the closed text and false shows the open text.
            boolean mute = (Boolean) localExtension.get(MsgType.mute.name);
            if (mute) {
                nHolder.tv_name.setText(context.getResources().getString(R.string.chat_close));
            } else {
                nHolder.tv_name.setText(context.getResources().getString(R.string.chat_open));
            }
        } else if (itemViewType == MsgType.text.index) {
            TextMsgHolder tHolder = (TextMsgHolder) holder;
            bindName(chatInfo, tHolder.tv_name);
            tHolder.iv_content.setText(chatInfo.getContent());
        } else {
            // Reached for unknown and flower rows, which are hidden.
            holder.itemView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemViewType(int position) {
        IMMessage chatInfo = list.get(position);

        // Custom messages are sorted by the "type" key of the remote extension. An Integer is
        // first turned into its string form, so 1 and "1" both match below.
        if (chatInfo.getMsgType() == MsgTypeEnum.custom) {
            Map<String, Object> remoteExtension = chatInfo.getRemoteExtension();
            if (remoteExtension != null) {

                Object o = remoteExtension.get("type");
                if (o instanceof Integer) o = o + "";

                if (o instanceof String) {
                    String type = (String) o;

                    if (type.equals("0")) {
                        return CustomMsg.flower.index;
                    }

                    // For example, type "1" with pic_name equal to CustomMsg.pic666.name returns
                    // pic666.index, which onBindViewHolder turns into the chat_msg_666 drawable.
                    // Any other pic_name falls through to unknown.
                    if (type.equals("1")) {
                        Object o1 = remoteExtension.get("pic_name");
                        if (o1 instanceof String) {
                            String picName = (String) o1;
                            if (picName.equals(CustomMsg.pic111.name)) {
                                return CustomMsg.pic111.index;
                            } else if (picName.equals(CustomMsg.pic666.name)) {
                                return CustomMsg.pic666.index;
                            } else if (picName.equals(CustomMsg.pic999.name)) {
                                return CustomMsg.pic999.index;
                            } else if (picName.equals(CustomMsg.heart.name)) {
                                return CustomMsg.heart.index;
                            } else if (picName.equals(CustomMsg.smile.name)) {
                                return CustomMsg.smile.index;
                            } else if (picName.equals(CustomMsg.zan.name)) {
                                return CustomMsg.zan.index;
                            }
                        }
                    }
                }
            }
        } else if (chatInfo.getMsgType() == MsgTypeEnum.notification) {
            // Only UpdateTeam notifications become mute rows; every other notification type ends
            // as unknown.
            NotificationAttachment attachment = (NotificationAttachment) chatInfo.getAttachment();
            if (attachment.getType() == NotificationType.UpdateTeam) {
                return MsgType.mute.index;
            }
        } else if (chatInfo.getMsgType() == MsgTypeEnum.text) {
            return MsgType.text.index;
        }

        // Fallback for custom messages with no extension or no match, and for every other SDK
        // message type.
        return CustomMsg.unknown.index;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Builds the sender label and its color. The checks run in order, so the own-account check
     * beats the role checks, and "ass" beats "tea" and "spe" when an account contains more than
     * one of them.
     */
    private void bindName(IMMessage chatMsg, TextView tvName) {
        String name0 = chatMsg.getFromNick();
        String account = chatMsg.getFromAccount();

        // A null account becomes empty so the equals and contains calls below always get a string.
        // An empty account then falls through to the plain-member label.
        if (account == null) {
            account = "";
        }

        String name = YunXinIm.getInstance().nameSub(name0);
        String result;

        if (TylivePlugin.Companion.getImAccount().equals(account)) {
            tvName.setTextColor(context.getResources().getColor(R.color.name_my));
            result = "[我]:";
        } else if (account.contains("ass")) {
            result = "[助教]" + name + ":";
            tvName.setTextColor(context.getResources().getColor(R.color.name_manager));
        } else if (account.contains("tea")) {
            result = "[主班]" + name + ":";
            tvName.setTextColor(context.getResources().getColor(R.color.name_manager));
        } else if (account.contains("spe")) {
            result = "[主讲]" + name + ":";
            tvName.setTextColor(context.getResources().getColor(R.color.name_manager));
        } else {
            // A plain member whose name is empty after nameSub gets a fixed default label instead.
            result = (TextUtils.isEmpty(name) ? "晨光学员" : name) + ":";
            tvName.setTextColor(context.getResources().getColor(R.color.name_normal));
        }
        tvName.setText(result);
    }

    private int getImageResource(int itemViewType) {
        if (itemViewType == CustomMsg.pic111.index) {
            return R.drawable.chat_msg_111;
        }
        if (itemViewType == CustomMsg.pic666.index) {
            return R.drawable.chat_msg_666;
        }
        if (itemViewType == CustomMsg.pic999.index) {
            return R.drawable.chat_msg_999;
        }
        if (itemViewType == CustomMsg.heart.index) {
            return R.drawable.chat_msg_heart;
        }
        if (itemViewType == CustomMsg.smile.index) {
            return R.drawable.chat_msg_smile;
        }
        if (itemViewType == CustomMsg.zan.index) {
            return R.drawable.chat_msg_zan;
        }
        // onBindViewHolder only passes in the six picture indexes, so this fallback is never
        // reached from there.
        return R.drawable.answer_commit;
    }

    /**
     * Appends to the end and notifies only that last position. For example, a list of 5 grows to 6
     * and position 5 is reported as inserted.
     */
    public void addMsgEnd(IMMessage chatMsg) {
        list.add(chatMsg);
        notifyItemInserted(list.size() - 1);
    }

    /**
     * Finds the row by send time, not by identity: the first message whose getTime equals the
     * given one's is removed. Of two messages with the same time, only the one at the lower
     * position goes. A null list or no match leaves everything unchanged.
     */
    public void deleteMsg(IMMessage chatMsg) {
        if (list == null) return;


        int pos = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTime() == chatMsg.getTime()) {
                pos = i;
                break;
            }
        }

        if (pos < 0) return;

        list.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Empties the shared list and tells the view that every row changed.
     */
    public void clearMsg() {
        list.clear();
        notifyDataSetChanged();
    }
}
