/*
 * Concrete answering screen for an AnswerEntity message: data types 0, 1 and 2 map to single
 * choice, multiple choice and true/false, while cmd 103 makes the question unrestricted whatever
 * its type.
 */
package com.welnetro;

import com.pelrenix.R;
import com.ralsaren.tylive.socket.entity.AnswerEntity;
import com.ralsaren.tylive.hudong.QuestionType;

public class AnswerQuestionFragment extends AnswerResultFragment<AnswerEntity> {
    @Override
    protected void commitData() {
        // Unrestricted questions get no local grading; the others compare the picks with the
        // message's result and play the right or wrong overlay.
        if (questionType() != QuestionType.noLimit) {
            if (checkAnswer(msg.getData().getResult())) {
                right();
            } else {
                wrong(msg.getData().getResult());
            }
        }
        // Sent with cmd 203 for unrestricted questions and 201 otherwise; the fragment closes 3.5
        // s later, after the 3 s right animation has ended.
        pushAnswer(questionType() == QuestionType.noLimit ? 203 : 201, msg.getData().getQuestionId(), null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3500);

    }

    @Override
    protected boolean isSingle() {
        return msg.getData().getType() == 2 || msg.getData().getType() == 0;
    }

    @Override
    protected boolean isChoose() {
        return msg.getData().getType() != 2;
    }

    @Override
    protected QuestionType questionType() {
        if (msg.cmd == 103)
            return QuestionType.noLimit;
        if (msg.getData().getType() == 0)
            return QuestionType.singleChoose;
        if (msg.getData().getType() == 1)
            return QuestionType.moreChoose;
        if (msg.getData().getType() == 2)
            return QuestionType.judge;
        return QuestionType.noLimit;
    }

    @Override
    protected int optionCount() {
        if (msg.cmd == 103) {
            // Under cmd 103 a positive choiceCount sets how many options are shown; zero or less
            // falls back to four.
            if (msg.getData().getChoiceCount() > 0) {
                return msg.getData().getChoiceCount();
            } else {
                return 4;
            }
        }
        return super.optionCount();
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_answer_question;
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    protected int getTimerTotal() {
        return 0;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

}
