/*
 * Drives the student's side of an in-class question: it wires the option buttons, records which
 * letters are picked and hands the result to a subclass for submission. initData reads the
 * subclass's isSingle, isChoose and questionType to label the question and to pick the choice or
 * true/false buttons, then slides the answer panel in unless autoShow returns false. Each tap
 * edits the answers list; commit passes only with at least one pick, hides the panel and calls
 * commitData, where a subclass uses checkAnswer and pushAnswer. answerShow keeps the show and hide
 * animations from running twice in a row.
 */
package com.welnetro;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrenix.R;
import com.ralsaren.tylive.hudong.QuestionType;
import com.ralsaren.tylive.socket.entity.BaseMsg;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public abstract class AnswerFragment<T extends BaseMsg> extends ClassInFragment<T> implements View.OnClickListener {
    protected TextView answer_type;
    protected ImageView person_animator;
    private ImageView option_a;
    private ImageView option_b;
    private ImageView option_c;
    private ImageView option_d;
    protected ImageView person;
    private LinearLayout option_container_choose;
    private LinearLayout option_container_judge;
    private ImageView option_right;
    private ImageView option_wrong;
    private ImageView commit;
    protected RelativeLayout answer_container;
    private long startTime;
    /**
     * Picked letters in tap order; they are sorted in place before grading or sending. The judge
     * buttons add A for right and B for wrong.
     */
    public LinkedList<String> answers = new LinkedList<>();
    /**
     * Set from isSingle() in initData through setQuestionType; when true, a new tap clears every
     * other selection first.
     */
    private Boolean isSingle = false;
    protected Boolean answerShow = false;

    @Override
    public void initView() {
        answer_container = findViewById(R.id.answer_container);
        person = findViewById(R.id.person);
        answer_type = findViewById(R.id.answer_type);
        person_animator = findViewById(R.id.person_animator);
        option_container_choose = findViewById(R.id.option_container_choose);
        option_container_judge = findViewById(R.id.option_container_judge);
        option_a = findViewById(R.id.option_a);
        option_b = findViewById(R.id.option_b);
        option_c = findViewById(R.id.option_c);
        option_d = findViewById(R.id.option_d);
        option_right = findViewById(R.id.option_right);
        option_wrong = findViewById(R.id.option_wrong);
        commit = findViewById(R.id.commit);
        option_a.setOnClickListener(this);
        option_b.setOnClickListener(this);
        option_c.setOnClickListener(this);
        option_d.setOnClickListener(this);
        option_right.setOnClickListener(this);
        option_wrong.setOnClickListener(this);
        commit.setOnClickListener(this);

    }

    @Override
    public void initData() {
        startTime = new Date().getTime();
        setQuestionType(isSingle(), questionType().value);
        switchChooseAndJudge(isChoose());
        if (autoShow())
            answerContainerShow();
    }

    @Override
    public void destroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.option_a) {
            checkChoose(v, "A");
        } else if (id == R.id.option_b) {
            checkChoose(v, "B");
        } else if (id == R.id.option_c) {
            checkChoose(v, "C");
        } else if (id == R.id.option_d) {
            checkChoose(v, "D");
        } else if (id == R.id.option_right) {
            // True/false questions reuse the letters A and B, which wrong() later shows as √ and
            // X.
            checkChoose(v, "A");
        } else if (id == R.id.option_wrong) {
            checkChoose(v, "B");
        } else if (id == R.id.commit) {
            commitAnswer();
        }
    }

    private void commitAnswer() {
        // An empty selection makes commit do nothing, so the panel stays open until an option is
        // picked.
        if (answers.size() > 0) {
            commit.setSelected(true);
            commit.setEnabled(false);
            answerContainerHide();
            commitData();
        }
    }

    protected abstract void commitData();

    @Override
    protected void pushAnswer(int cmd, int questionId, Map<String, Object> body) {
        // Sorting makes the sent string independent of tap order, e.g. taps C then A send "AC".
        // Entries from body are added afterwards, so a key "answer" in body wins over this one.
        Collections.sort(answers);//排序后判断
        Map<String, Object> bodyData = new HashMap<>();
        String answer = "";
        for (String a : answers) {
            answer += a;
        }
        bodyData.put("answer", answer);
        if (body != null) {
            bodyData.putAll(body);
        }
        super.pushAnswer(cmd, questionId, bodyData);
    }

    protected boolean checkAnswer(String correctAnswer) {
        if (correctAnswer == null) return false;
        // Same sorted join as pushAnswer, so picks B then A match a correctAnswer of "AB"; a null
        // key always grades as wrong.
        Collections.sort(answers);//排序后判断
        String answer = "";
        for (String a : answers) {
            answer += a;
        }
        return correctAnswer.equals(answer);
    }


    private void checkChoose(View v, String answer) {
        // A tap on a selected option undoes it. Otherwise, in single mode, all six buttons and the
        // list are cleared first, so at most one letter is held at a time.
        if (v.isSelected()) {
            v.setSelected(false);
            answers.remove(answer);
        } else {
            if (isSingle) {
                answers.clear();
                option_a.setSelected(false);
                option_b.setSelected(false);
                option_c.setSelected(false);
                option_d.setSelected(false);
                option_right.setSelected(false);
                option_wrong.setSelected(false);
            }
            v.setSelected(true);
            answers.add(answer);
        }
    }

    protected void setQuestionType(boolean isSingle, String typeText) {
        this.isSingle = isSingle;
        answer_type.setText(typeText);
    }

    private void switchChooseAndJudge(Boolean isChoose) {
        if (isChoose) {
            option_container_choose.setVisibility(View.VISIBLE);
            option_container_judge.setVisibility(View.GONE);
            // Only the unrestricted type trims options: a count of 3 hides D, 2 hides C and D, and
            // any other count leaves all four visible.
            if (questionType() == QuestionType.noLimit) {
                if (optionCount() == 3) {
                    option_d.setVisibility(View.GONE);
                }
                if (optionCount() == 2) {
                    option_c.setVisibility(View.GONE);
                    option_d.setVisibility(View.GONE);
                }
            }
        } else {
            option_container_choose.setVisibility(View.GONE);
            option_container_judge.setVisibility(View.VISIBLE);
        }
    }

    protected void answerContainerHide() {
        // The flag check stops a second hide, for example after commit and then timer end, from
        // replaying the slide-out.
        if (answerShow) {
            answerShow = false;
            bottomHide(answer_container, 500).start();
            bottomHide(person, 500).start();
        }
    }

    /**
     * 变换答题人图片
     */
    protected void changeAnswerImg(int res) {
        person.setImageResource(res);
        person_animator.setImageResource(res);
    }

    protected void answerContainerShow() {
        answerContainerShow(true);
    }

    protected void answerContainerShow(boolean animator) {
        if (!answerShow) {
            answerShow = true;
            // The start is deferred with post, so the animations run later on the UI thread
            // instead of inside the initData call.
            answer_container.post(new Runnable() {
                @Override
                public void run() {
                    bottomShow(answer_container, 500).start();
                    // With animator true, person_animator is animated by positionAtoB with person
                    // as its target; otherwise person simply slides up with the panel.
                    if (animator) {
                        positionAtoB(person_animator, person, 500, 0, 0, true).start();
                    } else {
                        bottomShow(person, 500).start();
                    }
                }
            });
        }
    }

    protected void answerTimer() {
        topShow(timer_container, 1000).start();
        // Shows the timer bar and queues the first TIMER message one second later on the inherited
        // handler.
        mHandler.sendEmptyMessageDelayed(TIMER, 1000);
    }

    protected abstract boolean isSingle();

    protected abstract boolean isChoose();

    protected abstract QuestionType questionType();

    protected int optionCount() {
        // Default count: four letters for choice questions and two for true/false; subclasses may
        // override it.
        return isChoose() ? 4 : 2;
    }

    @Override
    protected void timerComplete() {
        // On time-up the timer text becomes a results-pending label in a smaller size, and the
        // answer panel is withdrawn.
        tv_timer.setText("成绩结算中");
        tv_timer.setTextSize(11);
        answerContainerHide();
    }

    /**
     * Subclasses return false to keep the panel hidden after initData and show it themselves
     * later.
     */
    protected boolean autoShow() {
        return true;
    }

}
