/*
 * Handles an ordinary question message. The AnswerEntity's type selects single choice, multiple
 * choice or true/false, and a message with the NOT_LIMIT_CHOOSE cmd becomes an untimed question
 * whose option count comes from the message. On commit, a timed question is graded locally, shows
 * right or wrong feedback and closes after 3.5 seconds, while an untimed one shows a pending tip.
 * A socket listener added in initView and removed in destroy waits for NOT_LIMIT_RESULT, then
 * hides the panel and shows the per-option results.
 */
package com.ralsaren.tylive.hudong;

import com.ralsaren.tylive.R;
import com.ralsaren.tylive.socket.BaseSocket;
import com.ralsaren.tylive.socket.ClassInSocket;
import com.ralsaren.tylive.socket.entity.AnswerEntity;
import com.ralsaren.tylive.socket.entity.BaseMsg;
import com.ralsaren.tylive.socket.entity.NoLimitResultEntity;

//普通做题
public class AnswerQuestionFragment extends AnswerResultFragment<AnswerEntity> {
  private BaseSocket.MessageListener messageListener = new BaseSocket.MessageListener() {
    @Override
    public void onMsg(BaseMsg msg) {
      // Only NOT_LIMIT_RESULT is handled: the message is cast to NoLimitResultEntity, and its A to
      // D values go to showUnknownResult along with this question's option count.
      if (msg.cmd == ClassInSocket.NOT_LIMIT_RESULT) {//不限时作答的结果
        NoLimitResultEntity.DataBean data = ((NoLimitResultEntity) msg).getData();
        answerContainerHide();
        showUnknownResult(optionCount(), data.getA(), data.getB(), data.getC(), data.getD());
      }
    }};

  @Override
  protected void commitData() {
    if (questionType() != QuestionType.noLimit) {//限时问答
      if (checkAnswer(msg.getData().getResult())) {//false:错误
        right();//答案正确
      } else {
        wrong(msg.getData().getResult());//答案错误
      }

      mHandler.postDelayed(new Runnable() { //消息时延3.5秒
        @Override
        public void run() {
          finish(); // 关闭提问页面
        }
      }, 3500);
    }else{
      unknownTip(false);
    }

    // Timed answers send cmd 201 and untimed ones 203; grading has already run, so checkAnswer has
    // sorted answers.
    pushAnswer(questionType() == QuestionType.noLimit ? 203 : 201, msg.getData().getQuestionId(), null);
  }

  @Override
  protected boolean isSingle() {
    // Types 0 and 2 allow one pick (2 is true/false), and type 1 allows several.
    return msg.getData().getType() == 2 || msg.getData().getType() == 0;
  }

  @Override
  protected boolean isChoose() {
    return msg.getData().getType() != 2;
  }

  //题型
  @Override
  protected QuestionType questionType() {
    if (msg.cmd == ClassInSocket.NOT_LIMIT_CHOOSE) {
      return QuestionType.noLimit;
    } else if (msg.getData().getType() == 0) {
      return QuestionType.singleChoose;
    } else if (msg.getData().getType() == 1) {
      return QuestionType.moreChoose;
    } else if (msg.getData().getType() == 2) {
      return QuestionType.judge;
    }
    // Any other type is treated as untimed.
    return QuestionType.noLimit;
  }

  @Override
  protected int getTimerTotal() {
    return 0;
  }

  @Override
  protected int getTitleId() {
    return 0;
  }

  @Override
  protected int optionCount() {
    if (msg.cmd == ClassInSocket.NOT_LIMIT_CHOOSE) {
      // A choice count of zero or less falls back to four options.
      if(msg.getData().getChoiceCount() > 0){
        return  msg.getData().getChoiceCount();
      }else{
        return 4;
      }
    }else{
      // Timed questions use the base count: 4 for choice questions and 2 for true/false.
      return super.optionCount();
    }
  }

  @Override
  public int layoutId() {
    return  R.layout.fragment_answer_question_second;
  }

  @Override
  public void initView() {
    super.initView();
    ClassInSocket.getInstance().addMessageListener(messageListener);
  }

  @Override
  public void destroy() {
    super.destroy();
    ClassInSocket.getInstance().removeListener(messageListener);
  }


}
