/*
 * Shows a class PK question on the answer-screen base class, which supplies msg, the option views,
 * grading, sending and the animations. initData plays the title and timer and registers a socket
 * listener. commitData grades locally, shows right or wrong and sends the answer. The listener
 * then takes the first ranking, renders it and schedules finish. The showResult flag and the
 * stored socketManager are the state shared by the listener, showResult and destroy.
 */
package com.welnetro;

import android.view.View;
import android.widget.TextView;

import com.pelrenix.FlutterLivePlugin;
import com.pelrenix.R;
import com.ralsaren.tylive.hudong.QuestionType;
import com.ralsaren.tylive.socket.entity.BaseMsg;
import com.ralsaren.tylive.socket.entity.ClassPkEntity;
import com.socket.SocketManager;
import com.socket.entity.ClassPkResultEntity;

import java.util.Collections;
import java.util.List;

/**
 * Class PK quiz (cmd 105): the question opens under the PK title with its timer, the answer is sent
 * as cmd 205, and the first class ranking (cmd 302) shows for 5 s before the screen closes.
 */
public class ClassPkFragment extends AnswerResultFragment<ClassPkEntity> {
    private View pk_result;
    private TextView tv_pk_result;
    private SocketManager socketManager;
    /**
     * Guards the listener so that later cmd 302 pushes are ignored once a ranking is on screen.
     */
    private boolean showResult = false;

    /**
     * Kept in a final field so that destroy removes the very instance that initData added.
     */
    private final SocketManager.MessageListener msgListener = new SocketManager.MessageListener() {
        @Override
        public void onMsg(BaseMsg message) {
            // Only the first ranking is shown.
            if (message.cmd == 302 && !showResult && message instanceof ClassPkResultEntity) {
                showResult((ClassPkResultEntity) message);
            }
        }
    };

    @Override
    protected void commitData() {
        // Grading uses the pushed result. With result "D" and option A chosen, wrong("D") runs and
        // result_wrong is shown.
        if (checkAnswer(msg.getData().getResult())) {
            right();
        } else {
            wrong(msg.getData().getResult());
        }
        // Sent after the local verdict, with the question id and no extra map. The chosen answer
        // reaches the server under data.answer, e.g. "A".
        pushAnswer(205, msg.getData().getQuestionId(), null);
    }

    @Override
    protected boolean isSingle() {
        // True/false (2) also allows only one pick, so it counts as single.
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
        // Any other type, such as 3, falls through to no-limit.
        return QuestionType.noLimit;
    }

    @Override
    protected int getTitleId() {
        return R.drawable.class_pk_title;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_class_pk;
    }

    @Override
    protected int getTimerTotal() {
        return msg.getData().getDuration();
    }

    @Override
    public void initView() {
        super.initView();
        pk_result = findViewById(R.id.pk_result);
        tv_pk_result = findViewById(R.id.tv_pk_result);
        pk_result.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        super.initData();
        // Posted so the slide-ins run after layout.
        class_in_title.post(new Runnable() {
            @Override
            public void run() {
                showTitle();
                showAnswerTimer();
            }
        });
        // Kept, so destroy removes the listener from the same manager even after a cmd 100.
        socketManager = SocketManager.getInstance();
        socketManager.addMessageListener(msgListener);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Null when destroy runs before initData.
        if (socketManager != null) {
            socketManager.removeListener(msgListener);
        }
    }

    /**
     * Ranks the classes and lists the first three, plus this class wherever it ranks.
     */
    private void showResult(ClassPkResultEntity result) {
        // Set first, so a second ranking that arrives during the 5 s wait is dropped.
        showResult = true;
        answerContainerHide();
        topHide(timer_container, 300).start();
        StringBuilder text = new StringBuilder();
        List<ClassPkResultEntity.DataBean> list = result.getData();
        if (list != null) {
            // Sorted in place by the element type's own ordering. The entity's list is reordered,
            // and list position becomes the printed rank.
            Collections.sort(list);
            Integer classId = FlutterLivePlugin.Companion.getClassId();
            for (int i = 0; i < list.size(); i++) {
                ClassPkResultEntity.DataBean.KlassBean klass = list.get(i).getKlass();
                // The null checks come first, so a row without a class, or a plugin without a
                // class id, marks no row.
                boolean mine = klass != null && classId != null && klass.getId() == classId;
                // For example, with five classes and this class fifth, rows 1, 2, 3 and 5 are
                // listed, and row 5 ends with a star.
                if (i < 3 || mine) {
                    text.append(i + 1).append(". ").append(klass == null ? "" : klass.getName())
                            .append("  ").append(list.get(i).getCorrectRate()).append("%  ")
                            .append(list.get(i).getAverageTime()).append("s").append(mine ? "  ★" : "").append('\n');
                }
            }
        }
        // trim removes the trailing newline after the last row.
        tv_pk_result.setText(text.toString().trim());
        scaleQ(pk_result, 500).start();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 5000);
    }
}
