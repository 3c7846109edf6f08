/*
 * Shows a group PK question and works out the viewer's team from the pushed red group list.
 * initData labels the viewer with the team name, plays the title and timer, and registers a socket
 * listener. commitData sends the answer with the team number, then shows a right or wrong mark
 * from the local check. The listener takes the first team result, compares the two right ratios
 * and closes the screen 5 s later. showResult and socketManager are the state the listener and
 * showResult share with destroy.
 */
package com.welnetro;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrenix.FlutterLivePlugin;
import com.pelrenix.R;
import com.ralsaren.tylive.hudong.QuestionType;
import com.ralsaren.tylive.socket.entity.BaseMsg;
import com.ralsaren.tylive.socket.entity.GroupPkEntity;
import com.socket.SocketManager;
import com.socket.entity.GroupPkResultEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Group PK quiz (cmd 102): red group (1, the rabbits) against blue group (2, the bears). The answer
 * is sent as cmd 202 with the viewer's group, and the first result (cmd 301) shows for 5 s before
 * the screen closes.
 */
public class GroupPkFragment extends AnswerFragment<GroupPkEntity> {
    private TextView group_pk_name;
    /**
     * Hidden as INVISIBLE, not GONE, so it keeps its layout space until commitData shows it.
     */
    private ImageView right_or_wrong;
    private View pk_result;
    private TextView tv_pk_result;
    private SocketManager socketManager;
    private boolean showResult = false;

    /**
     * Kept in a final field so that destroy removes the same instance that initData added.
     */
    private final SocketManager.MessageListener msgListener = new SocketManager.MessageListener() {
        @Override
        public void onMsg(BaseMsg message) {
            // Only the first result is shown.
            if (message.cmd == 301 && !showResult && message instanceof GroupPkResultEntity) {
                showResult((GroupPkResultEntity) message);
            }
        }
    };

    @Override
    protected void commitData() {
        // groupNum, 1 or 2 from groupType, goes into cmd 202 beside the answer and the question
        // id.
        Map<String, Object> map = new HashMap<>();
        map.put("groupNum", groupType());
        // Sent before the mark is chosen. The mark comes only from the local check: result "B"
        // with B chosen shows group_pk_right.
        pushAnswer(202, msg.getData().getQuestionId(), map);
        right_or_wrong.setImageResource(checkAnswer(msg.getData().getResult()) ? R.drawable.group_pk_right : R.drawable.group_pk_wrong);
        right_or_wrong.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean isSingle() {
        // Uses the same type codes and mappings as ClassPkFragment; 0 and 2 are single-answer.
        return msg.getData().getType() == 2 || msg.getData().getType() == 0;
    }

    @Override
    protected boolean isChoose() {
        return msg.getData().getType() != 2;
    }

    @Override
    protected QuestionType questionType() {
        if (msg.getData().getType() == 0) return QuestionType.singleChoose;
        if (msg.getData().getType() == 1) return QuestionType.moreChoose;
        if (msg.getData().getType() == 2) return QuestionType.judge;
        // Any type other than 0, 1 and 2 falls through to no-limit.
        return QuestionType.noLimit;
    }

    @Override
    protected int getTitleId() {
        return R.drawable.group_pk_title;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_group_pk;
    }

    @Override
    protected int getTimerTotal() {
        // keepTime from the push, 20 in the room tests.
        return msg.getData().getKeepTime();
    }

    @Override
    public void initView() {
        super.initView();
        group_pk_name = findViewById(R.id.group_pk_name);
        right_or_wrong = findViewById(R.id.right_or_wrong);
        pk_result = findViewById(R.id.pk_result);
        tv_pk_result = findViewById(R.id.tv_pk_result);
        right_or_wrong.setVisibility(View.INVISIBLE);
        pk_result.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        super.initData();
        // When the viewer is in redGroup, the tests expect "Tom  兔兔队"; anyone else gets 熊熊队.
        group_pk_name.setText(FlutterLivePlugin.Companion.getViewerName() + (groupType() == 1 ? "  兔兔队" : "  熊熊队"));
        // Posted so the slide-ins run after layout.
        class_in_title.post(new Runnable() {
            @Override
            public void run() {
                showTitle();
                answerTimer();
            }
        });
        // Kept, so destroy removes the listener from the same manager even after a cmd 100.
        socketManager = SocketManager.getInstance();
        socketManager.addMessageListener(msgListener);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (socketManager != null) {
            socketManager.removeListener(msgListener);
        }
    }

    /**
     * 1 when the viewer is in the red group, else 2.
     */
    private int groupType() {
        // May be null; the viewer is then placed in blue.
        Integer studentId = FlutterLivePlugin.Companion.getStudentId();
        List<GroupPkEntity.DataBean.RedGroupBean> redGroup = msg.getData().getRedGroup();
        if (studentId != null && redGroup != null) {
            for (GroupPkEntity.DataBean.RedGroupBean g : redGroup) {
                // Unboxes studentId, which the check above has shown is not null.
                if (g.getId() == studentId) {
                    return 1;
                }
            }
        }
        return 2;
    }

    /**
     * Red wins only with a strictly higher right ratio; a tie goes to blue.
     */
    private void showResult(GroupPkResultEntity result) {
        // Set before the data checks, so any later cmd 301 is ignored even when this one returns
        // early.
        showResult = true;
        GroupPkResultEntity.DataBean data = result.getData();
        // A result missing either team leaves the question screen as it is and schedules no
        // finish.
        if (data == null || data.getRed() == null || data.getBlue() == null) {
            return;
        }
        answerContainerHide();
        topHide(timer_container, 300).start();
        GroupPkResultEntity.DataBean.RedBean red = data.getRed();
        GroupPkResultEntity.DataBean.BlueBean blue = data.getBlue();
        // For example, red 75 and blue 60 gives the rabbits' line, followed by one line per team
        // as ratio% and average time in s.
        tv_pk_result.setText((red.getRightRatio() > blue.getRightRatio() ? "恭喜兔兔取得胜利" : "恭喜熊熊取得胜利")
                + "\n兔兔  " + red.getRightRatio() + "%  " + red.getAverageTime() + "s"
                + "\n熊熊  " + blue.getRightRatio() + "%  " + blue.getAverageTime() + "s");
        scaleQ(pk_result, 500).start();
        // The result stays on screen for 5000 ms before finish closes it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 5000);
    }
}
