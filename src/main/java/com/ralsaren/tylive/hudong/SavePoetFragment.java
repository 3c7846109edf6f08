/*
 * Runs a timed three-question quiz about a named poet on top of the answer panel supplied by
 * AnswerResultFragment. initData shows the poet's animation, switches to the rule screen after 17
 * s, and answering starts 8 s after that. A self-rescheduling one-second timer gives each question
 * 10 s, moves questionIndex forward and resets the panel; after the third question it uploads the
 * answers collected in answerMap by commitData and shows a loading text. The result arrives as a
 * socket message matched by questionId, is shown with overall and per-question accuracy, and the
 * fragment finishes 4 s later.
 */
package com.ralsaren.tylive.hudong;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsaren.tylive.R;
import com.ralsaren.tylive.TylivePlugin;
import com.ralsaren.tylive.http.ApiService;
import com.ralsaren.tylive.http.RetrofitUtils;
import com.ralsaren.tylive.http.entity.BaseHttp;
import com.ralsaren.tylive.socket.BaseSocket;
import com.ralsaren.tylive.socket.ClassInSocket;
import com.ralsaren.tylive.socket.entity.BaseMsg;
import com.ralsaren.tylive.socket.entity.PoetResultEntity;
import com.ralsaren.tylive.socket.entity.SavePoetEntity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavePoetFragment extends AnswerResultFragment<SavePoetEntity> {
    private TextView tv_title;
    private TextView tv_rule;
    private TextView tv_progress;
    private TextView tv_timer;
    private TextView tv_question_content;
    private TextView tv_choice_a;
    private TextView tv_choice_b;
    private TextView tv_choice_c;
    private TextView tv_choice_d;
    private ImageView iv_result_success;
    private ImageView iv_result_fail;
    private TextView tv_result_one;
    private TextView tv_result_two;
    private TextView tv_result_three;
    private TextView tv_compute_loading;
    private TextView tv_result_info;

    private ImageView iv_gif;
    private ImageView iv_bg;
    private LinearLayout rl_result_container;
    private RelativeLayout rl_question_bg;
    private RelativeLayout rl_bg_rule;

    private LinearLayout ll_choice_c;
    private LinearLayout ll_choice_d;

    /**
     * Seconds left on the current question; counts down from 10 and goes back to 10 when the next
     * question starts.
     */
    private int timerNum = 10;
    /**
     * Zero-based index into the topic list; the timer never moves it past 2, so at most three
     * questions are shown.
     */
    private int questionIndex = 0;
    /**
     * Chosen option letter per question index; indexes that were never committed stay absent and
     * are uploaded without an option.
     */
    private HashMap<Integer, String> answerMap = new HashMap<>();


    @Override
    protected int layoutId() {
        return R.layout.fragment_save_poet;
    }

    @Override
    protected boolean isSingle() {
        return true;
    }

    @Override
    protected boolean autoShow() {
        return false;
    }

    @Override
    protected boolean isChoose() {
        return true;
    }

    @Override
    protected int optionCount() {
        // Uses the current question's choice count so the answer panel matches it, and falls back
        // to 4 when the topic list is missing or shorter than questionIndex + 1.
        List<SavePoetEntity.Question> topic = msg.getData().getTopic();
        if (topic != null && topic.size() > questionIndex) {
            return topic.get(questionIndex).getChoices().size();
        }
        return 4;
    }

    @Override
    protected QuestionType questionType() {
        return QuestionType.singleChoose;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected int getTimerTotal() {
        return 0;
    }


    @Override
    public void initView() {
        super.initView();
        iv_gif = findViewById(R.id.iv_gif);
        iv_bg = findViewById(R.id.iv_bg);
        tv_title = findViewById(R.id.tv_title);
        rl_bg_rule = findViewById(R.id.rl_bg_rule);
        tv_rule = findViewById(R.id.tv_rule);
        rl_question_bg = findViewById(R.id.rl_question_bg);
        tv_progress = findViewById(R.id.tv_progress);
        tv_timer = findViewById(R.id.tv_timer);
        tv_question_content = findViewById(R.id.tv_question_content);
        tv_choice_a = findViewById(R.id.tv_choice_a);
        tv_choice_b = findViewById(R.id.tv_choice_b);
        tv_choice_c = findViewById(R.id.tv_choice_c);
        tv_choice_d = findViewById(R.id.tv_choice_d);
        iv_result_success = findViewById(R.id.iv_result_success);
        iv_result_fail = findViewById(R.id.iv_result_fail);
        rl_result_container = findViewById(R.id.rl_result_container);
        tv_result_one = findViewById(R.id.tv_result_one);
        tv_result_two = findViewById(R.id.tv_result_two);
        tv_result_three = findViewById(R.id.tv_result_three);
        tv_compute_loading = findViewById(R.id.tv_compute_loading);
        tv_result_info = findViewById(R.id.tv_result_info);
        ll_choice_c = findViewById(R.id.ll_choice_c);
        ll_choice_d = findViewById(R.id.ll_choice_d);
    }

    @Override
    public void initData() {
        super.initData();
        iv_gif.setImageResource(getGifRes(msg.getData().getName()));
        // After 17000 ms the animation gives way to the rule screen, which starts answering after
        // a further 8000 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showGameRule();
            }
        }, 17000);
        // Registered here and removed in destroy; results for other quizzes are ignored by the
        // questionId check in the listener.
        ClassInSocket.getInstance().addMessageListener(msgListener);
    }

    @Override
    public void destroy() {
        super.destroy();
        ClassInSocket.getInstance().removeListener(msgListener);
    }


    private BaseSocket.MessageListener msgListener = new BaseSocket.MessageListener() {
        @Override
        public void onMsg(BaseMsg msg) {
            if (msg.cmd == ClassInSocket.SAVE_POET_RESULT && msg instanceof PoetResultEntity) {
                PoetResultEntity poetResultEntity = (PoetResultEntity) msg;
                // SavePoetFragment.this.msg is needed because the parameter named msg hides the
                // fragment's own field.
                if (poetResultEntity.getData().getQuestionId() == SavePoetFragment.this.msg.getData().getQuestionId()) {
                    showResult(poetResultEntity);
                }
            }
        }
    };


    /**
     * Maps the poet name in the message to its animation drawable; any name not listed falls back
     * to save_poet_sushi.
     */
    private int getGifRes(String name) {
        switch (name) {
            case "李白":
                return R.drawable.save_poet_libai;
            case "刘禹锡":
                return R.drawable.save_poet_liuyuxi;
            case "孟浩然":
                return R.drawable.save_poet_menghaoran;
            case "杜牧":
                return R.drawable.save_poet_dumu;
            case "杜甫":
                return R.drawable.save_poet_dufu;
            case "王安石":
                return R.drawable.save_poet_wanganshi;
            case "王昌龄":
                return R.drawable.save_poet_wangchanglin;
            case "王维":
                return R.drawable.save_poet_wangwei;
            case "苏轼":
                return R.drawable.save_poet_sushi;
            case "白居易":
                return R.drawable.save_poet_baijuyi;
            default:
                return R.drawable.save_poet_sushi;
        }
    }

    private void showGameRule() {
        iv_gif.setVisibility(View.GONE);
        iv_bg.setVisibility(View.VISIBLE);
        rl_bg_rule.setVisibility(View.VISIBLE);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("拯救" + msg.getData().getName());
        tv_rule.setText("外星人给大家留下了3道" + msg.getData().getName() + "的相关选择题，每道题作答时间为10秒钟，同学们按答题器选择正确答案提交即可。当3道题的平均正确率超过60%，即拯救成功哦～");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnswer();
            }
        }, 8000);
    }

    private void startAnswer() {
        timer();
        answerContainerShow();
        showQuestion();
    }

    private void showQuestion() {
        rl_bg_rule.setVisibility(View.GONE);
        tv_title.setVisibility(View.GONE);
        rl_question_bg.setVisibility(View.VISIBLE);
        // Progress is shown out of a fixed 3, in line with the timer stopping at index 2.
        tv_progress.setText((questionIndex + 1) + "/" + 3);
        tv_timer.setText(timerNum + "");
        SavePoetEntity.Question question = msg.getData().getTopic().get(questionIndex);
        // The title keeps its formatting through Html.fromHtml, while choice text is reduced to
        // plain text by getHTMLStr.
        tv_question_content.setText(Html.fromHtml(question.getTitle()));
        List<SavePoetEntity.Question.ChoicesBean> choices = question.getChoices();
        Map<String, TextView> choiceView = new HashMap<>();
        choiceView.put("A", tv_choice_a);
        choiceView.put("B", tv_choice_b);
        choiceView.put("C", tv_choice_c);
        // The C and D rows are hidden first and shown again only when the question has that choice
        // letter, so a two-option question shows just A and B.
        ll_choice_c.setVisibility(View.GONE);
        choiceView.put("D", tv_choice_d);
        ll_choice_d.setVisibility(View.GONE);
        for (SavePoetEntity.Question.ChoicesBean choice : choices) {
            choiceView.get(choice.getChoice()).setText(getHTMLStr(choice.getContent()));
            if ("C".equals(choice.getChoice())) {
                ll_choice_c.setVisibility(View.VISIBLE);
            }
            if ("D".equals(choice.getChoice())) {
                ll_choice_d.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * Turns br tags (in any letter case) into newlines, then deletes every remaining tag; e.g.
     * "a<BR/>b<b>c</b>" becomes "a", a newline, then "bc". Entities such as &amp; are left
     * unchanged.
     */
    private String getHTMLStr(String htmlStr) {
        Pattern p_br;
        Matcher m_br;
        Pattern p_html;
        Matcher m_html;

        String regEx_br = "<br/>"; //定义br的正则表达式
        p_br = Pattern.compile(regEx_br, Pattern.CASE_INSENSITIVE);
        m_br = p_br.matcher(htmlStr);
        htmlStr = m_br.replaceAll("\n"); //过滤换行标签
        String regEx_html = "<[^>]+>"; //定义HTML标签的正则表达式
        p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
        m_html = p_html.matcher(htmlStr);
        htmlStr = m_html.replaceAll(""); //过滤html标签
        return htmlStr;
    }

    /**
     * Ticks once a second; each tick schedules the next one unless the third question has just run
     * out, so the answering phase lasts 3 × 10 s in total.
     */
    private void timer() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timerNum--;
                boolean isFinish = false;
                if (timerNum == 0) {
                    if (questionIndex == 2) {
                        isFinish = true;
                        answerFinish();
                    } else {
                        questionIndex++;
                        switchNextQuestion();
                        // Reset after switchNextQuestion, which has already written the old value
                        // 0 into the timer label; the label update below then shows 10.
                        timerNum = 10;
                    }

                }
                if (!isFinish) {
                    timer();
                }
                tv_timer.setText(timerNum + "");
            }
        }, 1000);

    }


    private void switchNextQuestion() {
        // The panel is reset first, then the base class switches its mode and shows it again for
        // the new question.
        initAnswerContainer();
        switchChooseAndJudge();
        answerContainerShow();
        showQuestion();
    }

    /**
     * Returns the inherited answer panel to its unanswered state: hidden, with no translation, no
     * option selected, commit enabled and the pending answers list empty.
     */
    private void initAnswerContainer() {
        answerShow = false;
        answer_container.setTranslationX(0);
        answer_container.setTranslationY(0);
        answer_container.setVisibility(View.INVISIBLE);
        person.setTranslationX(0);
        person.setTranslationY(0);
        person.setVisibility(View.INVISIBLE);
        commit.setSelected(false);
        commit.setEnabled(true);

        option_a.setSelected(false);
        option_b.setSelected(false);
        option_c.setSelected(false);
        option_d.setSelected(false);
        answers.clear();
    }

    @Override
    protected void commitData() {
        // Single choice, so only the first selected letter is kept; committing again for the same
        // question replaces the earlier letter.
        String option = answers.get(0);
        answerMap.put(questionIndex, option);
        answers.clear();
    }

    /**
     * Runs when the third question's time is up: hides the panel, uploads the answers, calls the
     * base class's performSuccess and shows the loading text until the socket result arrives.
     */
    private void answerFinish() {
        answerContainerHide();
        commitResult();
        performSuccess(msg.getData().getQuestionId());
        showResultReceive();
    }

    private void commitResult() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lessonId", TylivePlugin.Companion.getLessonId());
            jsonObject.put("classId", TylivePlugin.Companion.getClassId());
            jsonObject.put("stuId", TylivePlugin.Companion.getStudentId());
            jsonObject.put("questionId", msg.getData().getQuestionId());
            JSONArray answers = new JSONArray();
            List<SavePoetEntity.Question> questions = msg.getData().getTopic();
            // Every question in the topic list gets an entry, answered or not, in the same order
            // as questionIndex.
            for (int i = 0; i < questions.size(); i++) {
                JSONObject answer = new JSONObject();
                SavePoetEntity.Question question = questions.get(i);
                answer.put("topicId", question.getId());
                String option = answerMap.get(i);
                if (!TextUtils.isEmpty(option)) {
                    answer.put("option", option);
                }
                // Set to 1 only when the first entry of the question's answer list equals the
                // chosen letter, e.g. answer ["B"] with option "B"; an unanswered question gets 0
                // and no option key.
                int isCorrect = 0;

                if (question != null && option != null && question.getAnswer() != null && question.getAnswer().size() > 0) {
                    String questionOption = question.getAnswer().get(0);
                    if (questionOption != null && questionOption.equals(option)) {
                        isCorrect = 1;
                    }
                }
                answer.put("isCorrect", isCorrect);
                answers.put(answer);
            }
            jsonObject.put("answers", answers);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // Uploaded on the io scheduler and observed on the main thread; the response body is not
        // used.
        RetrofitUtils.getApiService(ApiService.class).uploadPoet(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseHttp>() {
                    @Override
                    public void accept(BaseHttp httpResult) throws Exception {
                    }
                });

    }

    private void showResultReceive() {
        rl_question_bg.setVisibility(View.GONE);
        tv_compute_loading.setVisibility(View.VISIBLE);
    }

    /**
     * Called from the socket listener; it hides both the question view and the loading text, so
     * the screen is right whether or not answerFinish has already run.
     */
    private void showResult(PoetResultEntity resultEntity) {
        rl_question_bg.setVisibility(View.GONE);
        answerContainerHide();
        tv_compute_loading.setVisibility(View.GONE);
        PoetResultEntity.DataBean data = resultEntity.getData();
        SpannableString spannableString;
        // The highlighted points digit sits at a fixed distance from the end of the text
        int pointStart;
        if (data.getIsSuccess() == 1) {
            iv_result_success.setVisibility(View.VISIBLE);
            // Accuracy is a fraction, rounded to thousandths before the tenth is dropped: 0.666 shows
            // as 66%, and 0.57 as 57% (0.57 * 100.0 is 56.99999999999999).
            spannableString = new SpannableString("平均正确率 " + (int) (Math.round(data.getAccuracy() * 1000.0) / 10) + "%，拯救成功，谢谢小朋友们，给你们每人3积分表示我的感谢～");
            // In the success text nine characters follow the 3, so length minus 10 colours exactly
            // that digit.
            pointStart = spannableString.length() - 10;
            spannableString.setSpan(new ForegroundColorSpan(Color.YELLOW), pointStart, pointStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            iv_result_fail.setVisibility(View.VISIBLE);
            spannableString = new SpannableString("平均正确率 " + (int) (Math.round(data.getAccuracy() * 1000.0) / 10) + "%，虽然拯救失败，但还是感谢小朋友们的付出，给你们每人1积分加油打气～");
            // In the failure text seven characters follow the 1, hence length minus 8.
            pointStart = spannableString.length() - 8;
            spannableString.setSpan(new ForegroundColorSpan(Color.YELLOW), pointStart, pointStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        rl_result_container.setVisibility(View.VISIBLE);
        // Per-question accuracies use the same rounding as the overall figure.
        tv_result_one.setText((int) (Math.round(data.getAccuracy1() * 1000.0) / 10) + "%");
        tv_result_two.setText((int) (Math.round(data.getAccuracy2() * 1000.0) / 10) + "%");
        tv_result_three.setText((int) (Math.round(data.getAccuracy3() * 1000.0) / 10) + "%");
        tv_result_info.setText(spannableString);
        // The fragment closes 4000 ms after the result is shown.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 4000);
    }

}
