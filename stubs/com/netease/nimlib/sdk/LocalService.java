// Stand-in for the IM service itself: one in-process server holding what a single device sees (login, team
// members and mute flags, each team's message history) and telling the observers on the main looper.
// Besides the SDK services it offers the host three hooks: receive (a message from another member),
// revoke, and setTeamAllMute (which sends the team's UpdateTeam notice).
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalService implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve, TeamService {
    static final LocalService INSTANCE = new LocalService();

    /** Result codes: success, not logged in, muted, no such team, already a member. */
    public static final int OK = 200, NOT_LOGGED_IN = 408, MUTED = 802, NO_TEAM = 404, ALREADY_MEMBER = 809;

    private String account;
    private final Map<String, Team> teams = new HashMap<>();
    private final Map<String, Set<String>> members = new HashMap<>();
    private final Map<String, List<IMMessage>> history = new HashMap<>();
    private final List<Observer<StatusCode>> statusObservers = new ArrayList<>();
    private final List<Observer<List<IMMessage>>> receiveObservers = new ArrayList<>();
    private final List<Observer<RevokeMsgNotification>> revokeObservers = new ArrayList<>();

    private static <T> void register(List<Observer<T>> list, Observer<T> observer, boolean register) {
        list.remove(observer);
        if (register) {
            list.add(observer);
        }
    }

    /** Tells those registered when the main looper runs it. */
    private static <T> void tell(final List<Observer<T>> list, final T event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Observer<T> observer : new ArrayList<>(list)) {
                observer.onEvent(event);
            }
        });
    }

    private synchronized void setStatus(String account, StatusCode status) {
        this.account = account;
        tell(statusObservers, status);
    }

    @Override
    public void login(LoginInfo info) {
        if (TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            setStatus(null, StatusCode.PWD_ERROR);
        } else {
            setStatus(info.getAccount(), StatusCode.LOGINED);
        }
    }

    @Override
    public void logout() {
        setStatus(null, StatusCode.UNLOGIN);
    }

    @Override
    public synchronized void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        register(statusObservers, observer, register);
    }

    @Override
    public synchronized void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        register(receiveObservers, observer, register);
    }

    @Override
    public synchronized void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
        register(revokeObservers, observer, register);
    }

    private Set<String> membersOf(String tid) {
        Set<String> set = members.get(tid);
        if (set == null) {
            set = new HashSet<>();
            members.put(tid, set);
            teams.put(tid, new Team());
        }
        return set;
    }

    private List<IMMessage> historyOf(String sessionId) {
        List<IMMessage> list = history.get(sessionId);
        if (list == null) {
            list = new ArrayList<>();
            history.put(sessionId, list);
        }
        return list;
    }

    @Override
    public synchronized InvocationFuture<Team> applyJoinTeam(String tid, String postscript) {
        if (account == null) {
            return new InvocationFuture<>(null, NOT_LOGGED_IN);
        }
        if (TextUtils.isEmpty(tid)) {
            return new InvocationFuture<>(null, NO_TEAM);
        }
        if (!membersOf(tid).add(account)) {
            return new InvocationFuture<>(null, ALREADY_MEMBER);
        }
        return new InvocationFuture<>(teams.get(tid), OK);
    }

    @Override
    public synchronized Team queryTeamBlock(String tid) {
        return account != null && membersOf(tid).contains(account) ? teams.get(tid) : null;
    }

    /** Kept in the session's history; a team in all-mute refuses it. The sender is the logged-in account. */
    @Override
    public synchronized InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) {
        if (account == null) {
            return new InvocationFuture<>(null, NOT_LOGGED_IN);
        }
        if (teams.containsKey(msg.getSessionId()) && teams.get(msg.getSessionId()).isAllMute()) {
            return new InvocationFuture<>(null, MUTED);
        }
        msg.setFrom(account, null);
        historyOf(msg.getSessionId()).add(msg);
        return new InvocationFuture<>(null, OK);
    }

    /** Nothing reads a local store here, so saving only tells the receive observers when notify is set. */
    @Override
    public synchronized void saveMessageToLocal(IMMessage msg, boolean notify) {
        if (notify) {
            tell(receiveObservers, Collections.singletonList(msg));
        }
    }

    /**
     * The anchor's session messages of the given types between the anchor's time and toTime (0: no bound),
     * the anchor itself left out; QUERY_NEW gives the oldest first, QUERY_OLD the newest first; at most limit.
     */
    @Override
    public synchronized InvocationFuture<List<IMMessage>> pullMessageHistoryExType(IMMessage anchor, long toTime, int limit,
                                                                                QueryDirectionEnum direction, MsgTypeEnum[] msgTypes) {
        if (account == null) {
            return new InvocationFuture<>(null, NOT_LOGGED_IN);
        }
        boolean toNew = direction == QueryDirectionEnum.QUERY_NEW;
        List<MsgTypeEnum> types = msgTypes == null ? null : Arrays.asList(msgTypes);
        List<IMMessage> found = new ArrayList<>();
        for (IMMessage m : historyOf(anchor.getSessionId())) {
            long t = m.getTime();
            boolean inWindow = toNew ? t >= anchor.getTime() && (toTime <= 0 || t <= toTime)
                    : t <= anchor.getTime() && t >= toTime;
            if (m != anchor && inWindow && (types == null || types.contains(m.getMsgType()))) {
                found.add(m);
            }
        }
        Collections.sort(found, (a, b) -> toNew ? Long.compare(a.getTime(), b.getTime()) : Long.compare(b.getTime(), a.getTime()));
        return new InvocationFuture<>(new ArrayList<>(found.subList(0, Math.min(Math.max(limit, 0), found.size()))), OK);
    }

    /** Host hook: a message of another member arrives (the host sets its sender with setFrom). */
    public synchronized void receive(IMMessage msg) {
        historyOf(msg.getSessionId()).add(msg);
        if (account != null && members.containsKey(msg.getSessionId()) && members.get(msg.getSessionId()).contains(account)) {
            tell(receiveObservers, Collections.singletonList(msg));
        }
    }

    /** Host hook: the message is taken back: it leaves the history and the revoke observers are told. */
    public synchronized void revoke(IMMessage msg) {
        historyOf(msg.getSessionId()).remove(msg);
        tell(revokeObservers, new RevokeMsgNotification(msg));
    }

    /** Host hook: the team's all-mute flag changes, and the team gets an UpdateTeam notice. */
    public synchronized void setTeamAllMute(String tid, boolean mute) {
        membersOf(tid);
        teams.get(tid).setAllMute(mute);
        receive(new IMMessage(tid, MsgTypeEnum.notification, null,
                new NotificationAttachment(NotificationType.UpdateTeam), System.currentTimeMillis()));
    }
}
