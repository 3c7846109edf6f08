/*
 * Runs a question-answering panel for a class message of type T. initView binds the option and
 * commit views and routes their clicks to onClick. initData then records the start time, sets the
 * type label and single-select mode from the subclass, picks either the lettered-option layout or
 * the true/false layout, and shows the panel. Option clicks toggle letters in the shared answers
 * list, and single mode keeps at most one letter. Commit hides the panel and calls the subclass's
 * commitData, which can grade with checkAnswer and send the sorted letters with timing through
 * pushAnswer; initView must run before initData, which uses the bound views.
 */
package com.ralsaren.tylive.hudong;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsaren.tylive.R;
import com.ralsaren.tylive.TylivePlugin;
import com.ralsaren.tylive.socket.entity.BaseMsg;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AnswerFragment<T extends BaseMsg> extends ClassInFragment<T> implements View.OnClickListener {

  protected RelativeLayout answer_container;
  protected ImageView person;
  protected TextView answer_type;
  protected ImageView person_animator;
  private LinearLayout option_container_choose;
  private LinearLayout option_container_judge;
  protected ImageView option_a;
  protected ImageView option_b;
  protected ImageView option_c;
  protected ImageView option_d;

  protected ImageView option_right;
  protected ImageView option_wrong;

  protected ImageView commit;
  private long startTime;
  protected abstract QuestionType questionType();

  //最终answer结果
  public LinkedList<String> answers = new LinkedList<>();
  protected abstract boolean isSingle();
  /**
   * Copied from isSingle() by setQuestionType; when true, checkChoose clears every other selection
   * before adding a new letter.
   */
  private Boolean isSingle = false;
  //"判断"或"单选/多选"
  protected abstract boolean isChoose();

  protected abstract void commitData();

  //answer容器是否显示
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
    // Start time in milliseconds; pushAnswer subtracts it to report takeTimes.
    startTime = new Date().getTime();
    setQuestionType(isSingle(), questionType().value);
    switchChooseAndJudge();
    if(autoShow()){
      answerContainerShow();
    }
  }

  /**
   * Subclasses return false to keep the panel hidden after initData and show it themselves later.
   */
  protected boolean autoShow(){
    return true;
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
      checkChoose(v, "A");
    } else if (id == R.id.option_wrong) {
      checkChoose(v, "B");
    } else if (id == R.id.commit) {//提交答案
      commitAnswer();
    }
  }

  private void commitAnswer() {
    // An empty selection does nothing; otherwise the commit button is disabled so it can't be
    // clicked again, and the panel is hidden before the subclass sends the answer.
    if (answers.size() > 0) {
      commit.setSelected(true);
      commit.setEnabled(false);
      answerContainerHide();
      commitData();
    }
  }

  //判断答案
  protected boolean checkAnswer(String result) {
    if (result == null) {
      return false;
    }
    // Sorting makes the joined string independent of click order: picks C then A give "AC", which
    // matches a result of "AC"; a null result counts as wrong.
    Collections.sort(answers);
    String str = "";
    for (String s : answers) {
      str += s;
    }
    return result.equals(str);
  }

  private void checkChoose(View v, String answer) {
    // A second tap on a selected option deselects it and removes its letter.
    if (v.isSelected()) {
      v.setSelected(false);
      answers.remove(answer);
    } else {
      // Single mode clears all six option views, not just the visible ones, so a new pick replaces
      // the old one.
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

  protected void setQuestionType(boolean isSingle, String type) {
    this.isSingle = isSingle;
    answer_type.setText(type);
  }

  //显示单选/判断
  protected void switchChooseAndJudge() {
    if (isChoose()) {
      option_container_choose.setVisibility(View.VISIBLE);
      option_container_judge.setVisibility(View.GONE);
      // A count other than 2, 3 or 4 leaves options C and D at whatever visibility the layout gave
      // them.
      if(optionCount() == 4){
        option_c.setVisibility(View.VISIBLE);
        option_d.setVisibility(View.VISIBLE);
      }else if(optionCount() == 3){
        option_c.setVisibility(View.VISIBLE);
        option_d.setVisibility(View.GONE);
      }else if(optionCount() == 2){
        option_c.setVisibility(View.GONE);
        option_d.setVisibility(View.GONE);
      }
    } else {
      option_container_choose.setVisibility(View.GONE);
      option_container_judge.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Four letters for choice questions and two for true/false, unless a subclass overrides this.
   */
  protected int optionCount(){
    return isChoose() ? 4 : 2;
  }

  //设定动画person图片
  protected void changeAnswerImg(int resId) {
    person.setImageResource(resId);
    person_animator.setImageResource(resId);
  }

  //隐藏提问区
  protected void answerContainerHide() {
    if (answerShow) {
      answerShow = false;
      bottomHide(answer_container, 500).start();
      bottomHide(person, 500).start();
    }
  }


  //显示提问区
  protected void answerContainerShow() {
    answerContainerShow(true);
  }

  //显示提问区
  protected void answerContainerShow(final boolean isAnimator) {
    if (!answerShow) {
      answerShow = true;
      // Deferred with post, so the animations start on a later pass of the UI thread rather than
      // inside initData.
      answer_container.post(new Runnable() {
        @Override
        public void run() {
          bottomShow(answer_container, 500).start();
          // isAnimator chooses between positionAtoB from person_animator to person and the same
          // bottom slide that the container uses.
          if (isAnimator) {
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
    // The first TIMER message is queued one second after the timer container starts to appear.
    mHandler.sendEmptyMessageDelayed(TIMER, 1000);
  }


  @Override
  protected void timerComplete()
  {
    // When time runs out, the timer shows a settling label and the panel closes even if nothing
    // was committed.
    tv_timer.setText("成绩结算中");
    tv_timer.setTextSize(11);
    answerContainerHide();
  }


  protected void pushAnswer(int cmd, int questionId, Map<String, Object> extraData) {
    // Builds {cmd, data:{classId, studentId, questionId, takeTimes, answerTime, answer, ...}};
    // extraData is merged after answer and copied in last, so its keys can replace answer or any
    // fixed field. Answers B and A are sorted and sent as "AB".
    Collections.sort(answers);
    Map<String, Object> data = new HashMap<>();
    String str = "";
    for (String s : answers) {
      str += s;
    }
    data.put("answer", str);
    if (extraData != null) {
      data.putAll(extraData);
    }

    JSONObject json = new JSONObject();
    try {
      json.put("cmd", cmd);
      JSONObject answer = new JSONObject();
      answer.put("classId", TylivePlugin.Companion.getClassId());
      answer.put("studentId", TylivePlugin.Companion.getStudentId());
      answer.put("questionId", questionId);
      long now = new Date().getTime();
      answer.put("takeTimes", now - startTime);//pad自己计算的用时
      answer.put("answerTime", now);//本地的时间
      for (String key : data.keySet()) {
        answer.put(key, data.get(key));
      }
      json.put("data", answer);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    sendMsg(json);
    performSuccess(questionId);
  }
}
