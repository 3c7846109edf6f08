/*
 * Drives the in-class interaction screens. Each test pushes a command as JSON through the
 * class-room stub and finds the topmost ClassInFragment of the live activity. It then taps the
 * fragment's views and advances the main looper clock so timers and animations run. Finally it
 * checks what the app sent back to the class-room or API stub and when the fragment goes away.
 * open joins the room before every test by waiting for a new command 15 message, and close shuts
 * the host down. The static ids counter gives every quiz its own question id, so sent and the
 * poet-answer search pick this test's reply among those the stubs kept from earlier tests.
 */
package com.ralsaren.tylive.hudong;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralsaren.tylive.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import host.ExampleHost;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    private static final String OPEN_LIVE = "{\"channelId\":\"room1\",\"password\":\"pw\",\"viewerName\":\"Tom\",\"token\":\"tok1\","
            + "\"imToken\":\"imtok\",\"imAccount\":\"stu1\",\"teamId\":\"team1\",\"classId\":7,\"lessonId\":9,"
            + "\"studentId\":42,\"assistantId\":3,\"endTime\":4102444800000,\"env\":3}";
    /**
     * Shared by all tests and pre-incremented, so the first quiz gets 701 and no two quizzes in a
     * run share an id.
     */
    private static int ids = 700;

    @Before
    public void open() throws Exception {
        ExampleHost.boot();
        // Counts the command 15 messages already received, so the join caused by this openLive can
        // be told apart from earlier ones.
        int n = StubServers.classRoom().received(15).size();
        ExampleHost.call("tylive", "openLive", OPEN_LIVE);
        // Polls up to 300 times at 100 ms of host time each, about 30 s, until the count grows.
        for (int i = 0; i < 300 && StubServers.classRoom().received(15).size() == n; i++) {
            ExampleHost.run(100);
        }
        assertTrue("joined the class room", StubServers.classRoom().received(15).size() > n);
    }

    @After
    public void close() {
        ExampleHost.closeAll();
    }

    @Test
    public void notesShowTheStudentsNotesAndCountLikes() throws Exception {
        push("{\"cmd\":1,\"data\":{\"stuName\":\"Lily\",\"stuUrl\":\"https://storage.example/a.png\",\"keepTime\":20,"
                + "\"urlList\":[\"https://storage.example/n1.png\"]}}");
        assertTrue(quiz() instanceof NotesFragment);
        assertEquals("Lily", text(R.id.tv_name));
        // Two taps on the like button give 点赞(2), so the shown count follows the number of taps.
        tap(R.id.tv_zan, R.id.tv_zan);
        assertEquals("点赞(2)", text(R.id.tv_zan));
        // With keepTime 20, the notes are expected gone once 20.5 s of looper time have passed.
        idle(20500);
        assertNull(quiz());
    }

    @Test
    public void poetQuizUploadsAnswersAndShowsTheResult() throws Exception {
        int q = ++ids;
        // Three topics: 468 with answer A and choices ABC, 470 with answer C and choices ABC, and
        // 785 with answer C and four choices ABCD.
        push("{\"cmd\":18,\"data\":{\"name\":\"李白\",\"questionId\":\"" + q + "\",\"topic\":[" + topic(468, "A", "ABC")
                + "," + topic(470, "C", "ABC") + "," + topic(785, "C", "ABCD") + "]}}");
        assertTrue(quiz() instanceof SavePoetFragment);
        // The title is expected after 17 s of looper time and the first question 8 s after that.
        idle(17000);
        assertEquals("拯救李白", text(R.id.tv_title));
        idle(8000);
        assertEquals("1/3", text(R.id.tv_progress));
        // The first topic has three choices, so the D row is hidden; it appears once topic 785 is
        // reached.
        assertEquals(View.GONE, v(R.id.ll_choice_d).getVisibility());
        // A answers 468 rightly and B answers 470 wrongly. 785 is left unanswered and runs out
        // within the next 10 s, which is why its uploaded answer has no option and isCorrect 0.
        tap(R.id.option_a, R.id.commit);
        idle(10000);
        assertEquals("2/3", text(R.id.tv_progress));
        tap(R.id.option_b, R.id.commit);
        idle(10000);
        assertEquals(View.VISIBLE, v(R.id.ll_choice_d).getVisibility());
        idle(10000);
        assertEquals(View.VISIBLE, v(R.id.tv_compute_loading).getVisibility());
        JsonObject up = null;
        // Polls the API stub up to 50 times at 100 ms each; the inner loop keeps the last poet
        // answer whose questionId is q.
        for (int i = 0; i < 50 && up == null; i++) {
            ExampleHost.run(100);
            for (JsonObject a : StubServers.api().poetAnswers()) {
                up = a.get("questionId").getAsInt() == q ? a : up;
            }
        }
        assertNotNull(up);
        assertEquals(7, up.get("classId").getAsInt());
        assertEquals(42, up.get("stuId").getAsInt());
        JsonArray answers = up.getAsJsonArray("answers");
        assertEquals("{\"topicId\":\"468\",\"option\":\"A\",\"isCorrect\":1}", answers.get(0).toString());
        assertEquals("{\"topicId\":\"470\",\"option\":\"B\",\"isCorrect\":0}", answers.get(1).toString());
        assertEquals("{\"topicId\":\"785\",\"isCorrect\":0}", answers.get(2).toString());
        // accuracy 0.666 is shown as 66%, so the percentage is cut rather than rounded, and
        // accuracy1 of 1 becomes 100%.
        push("{\"cmd\":110,\"data\":{\"questionId\":" + q + ",\"isSuccess\":1,\"accuracy\":0.666,\"accuracy1\":1,"
                + "\"accuracy2\":0.5,\"accuracy3\":0.5}}");
        assertTrue(text(R.id.tv_result_info).startsWith("平均正确率 66%，拯救成功"));
        assertEquals("100%", text(R.id.tv_result_one));
        assertEquals(View.VISIBLE, v(R.id.iv_result_success).getVisibility());
        idle(4500);
        assertNull(quiz());
    }

    @Test
    public void answerQuizSendsTheAnswerAndShowsItRight() throws Exception {
        int q = ++ids;
        push("{\"cmd\":101,\"data\":{\"type\":0,\"result\":\"B\",\"questionId\":" + q + "}}");
        assertTrue(quiz() instanceof AnswerQuestionFragment);
        // Type 0 is labelled as a single-choice question.
        assertEquals("单选题", text(R.id.answer_type));
        tap(R.id.option_b, R.id.commit);
        assertEquals(View.VISIBLE, v(R.id.result_right).getVisibility());
        // Command 201 carries the picked letter, with classId 7 and studentId 42 taken from
        // OPEN_LIVE.
        JsonObject d = sent(201, q);
        assertEquals("B", d.get("answer").getAsString());
        assertEquals(7, d.get("classId").getAsInt());
        assertEquals(42, d.get("studentId").getAsInt());
        idle(3600);
        assertNull(quiz());
    }

    @Test
    public void finishAnswer106ShowsTheMissedQuestion() throws Exception {
        push("{\"cmd\":101,\"data\":{\"type\":1,\"result\":\"AB\",\"questionId\":" + (++ids) + "}}");
        // Command 106 ends answering while nothing was committed, so the wrong panel shows the
        // missed-question text.
        push("{\"cmd\":106}");
        assertEquals(View.VISIBLE, v(R.id.result_wrong).getVisibility());
        assertEquals("哎呦，你错过答题了\n下次再快点吧～", text(R.id.tv_result));
        idle(4500);
        assertNull(quiz());
    }

    @Test
    public void untimedQuizSends203AndShowsCountsOf307() throws Exception {
        int q = ++ids;
        // Type 3 with choiceCount 3 shows only options A to C.
        push("{\"cmd\":103,\"data\":{\"type\":3,\"choiceCount\":3,\"questionId\":" + q + "}}");
        assertEquals("不定向", text(R.id.answer_type));
        assertEquals(View.GONE, v(R.id.option_d).getVisibility());
        // C is tapped before A, yet AC is sent, so the answer goes out in letter order whatever
        // the tap order.
        tap(R.id.option_c, R.id.option_a, R.id.commit);
        assertEquals("AC", sent(203, q).get("answer").getAsString());
        idle(400);
        assertEquals(View.VISIBLE, v(R.id.result_unknown_complete).getVisibility());
        // Command 307 brings per-option counts: A 5 and C 4 are shown, and the D row stays hidden.
        push("{\"cmd\":307,\"data\":{\"A\":5,\"B\":1,\"C\":4,\"D\":0}}");
        idle(2000);
        assertEquals("5", text(R.id.unknown_a_count));
        assertEquals("4", text(R.id.unknown_c_count));
        assertEquals(View.GONE, v(R.id.answer_result_unknown_d).getVisibility());
        idle(3500);
        assertNull(quiz());
    }

    @Test
    public void checkAnswerGradesSingleMultipleAndJudge() throws Exception {
        // type, result, options tapped, right?, answer sent, answer shown when wrong
        Object[][] cases = {
                {0, "A", new int[]{R.id.option_b, R.id.option_a}, true, "A", null},
                {0, "A", new int[]{R.id.option_c}, false, "C", "A"},
                {1, "AC", new int[]{R.id.option_c, R.id.option_a}, true, "AC", null},
                {1, "AC", new int[]{R.id.option_a}, false, "A", "AC"},
                {1, "AC", new int[]{R.id.option_b, R.id.option_a, R.id.option_c}, false, "ABC", "AC"},
                {1, "AC", new int[]{R.id.option_b, R.id.option_a, R.id.option_c, R.id.option_b}, true, "AC", null},
                {2, "A", new int[]{R.id.option_wrong, R.id.option_right}, true, "A", null},
                {2, "B", new int[]{R.id.option_right}, false, "A", "X"},
        };
        // In single choice the last tap wins, so B then A sends A. In multiple choice a second tap
        // removes a letter: B, A, C, B sends AC and is right, while B, A, C sends ABC and is
        // wrong. For judge questions option_right sends A, and a wrong judge answer shows X where
        // the result was B.
        for (Object[] c : cases) {
            int q = ++ids;
            push("{\"cmd\":101,\"data\":{\"type\":" + c[0] + ",\"result\":\"" + c[1] + "\",\"questionId\":" + q + "}}");
            // A commit with nothing chosen must not grade, which the next assertion checks before
            // the real taps.
            tap(R.id.commit);
            assertEquals(View.GONE, v(R.id.result_wrong).getVisibility());
            tap((int[]) c[2]);
            tap(R.id.commit);
            boolean right = (Boolean) c[3];
            // The question id in the failure message tells which row failed.
            assertEquals(q + " right", right, v(R.id.result_right).getVisibility() == View.VISIBLE);
            assertEquals(q + " wrong", !right, v(R.id.result_wrong).getVisibility() == View.VISIBLE);
            if (!right) {
                // Only a wrong answer fills tv_answer, which is compared with the row's last
                // column.
                assertEquals(c[5], text(R.id.tv_answer));
            }
            assertEquals(c[4], sent(201, q).get("answer").getAsString());
        }
    }

    @Test
    public void groupPkSendsGroupAnswerAndShowsTheWinner() throws Exception {
        int q = ++ids;
        // The student's id 42 is in redGroup, so the viewer name shows on the left and the answer
        // goes out in command 202 with groupNum 1.
        push("{\"cmd\":102,\"data\":{\"keepTime\":20,\"type\":1,\"result\":\"AB\",\"questionId\":" + q
                + ",\"redGroup\":[{\"id\":42}],\"blueGroup\":[{\"id\":43}]}}");
        assertTrue(quiz() instanceof GroupPkFragment);
        idle(5500);
        assertEquals("Tom", text(R.id.group_pk_name_left));
        tap(R.id.option_b, R.id.option_a, R.id.commit);
        assertEquals(View.VISIBLE, v(R.id.right_or_wrong_left).getVisibility());
        JsonObject d = sent(202, q);
        assertEquals("AB", d.get("answer").getAsString());
        assertEquals(1, d.get("groupNum").getAsInt());
        // Red, the student's side, has the higher right ratio (60 against 40) but the slower
        // average time (7.6 against 5). The result text is expected 3 s later.
        push("{\"cmd\":301,\"data\":{\"red\":{\"averageTime\":7.6,\"rightRatio\":60},\"blue\":{\"averageTime\":5,\"rightRatio\":40}}}");
        idle(3000);
        assertEquals("恭喜兔兔取得胜利", text(R.id.result_text));
        idle(5500);
        assertNull(quiz());
    }

    @Test
    public void redPacketRainSendsTheCoinScoreCappedAtTen() throws Exception {
        int q = ++ids;
        // Command 104 starts the rain for interactId q with lastTime 40.
        push("{\"cmd\":104,\"data\":{\"interactId\":" + q + ",\"lastTime\":40}}");
        int[] views = {R.id.red_view1, R.id.red_view2, R.id.red_view3, R.id.red_view4, R.id.red_view5, R.id.red_view6,
                R.id.red_view7, R.id.red_view8};
        // a coin is seen only once tapped: peek at it so that two coins can be tapped together at 9
        Field coin = RedPackageView.class.getDeclaredField("hasCoin");
        coin.setAccessible(true);
        Set<View> tapped = new HashSet<>();
        int coins = 0, taps = 0;
        // Steps 50 ms at a time for up to 60 s of looper time, and stops once the fragment closes
        // or its result panel is shown.
        for (int t = 0; t < 60000 && quiz() != null && v(R.id.red_package_result).getVisibility() != View.VISIBLE; t += 50) {
            idle(50);
            Set<View> withCoin = new HashSet<>();
            for (int id : views) {
                View p = v(id);
                // A packet that has gone out of sight is forgotten, so the same view can be tapped
                // again when it shows once more.
                if (p.getVisibility() != View.VISIBLE) {
                    tapped.remove(p);
                } else if (!tapped.contains(p) && coins <= 10) {
                    if (coin.getBoolean(p)) {
                        withCoin.add(p);
                    } else if (taps - coins < 3) {
                        p.findViewById(R.id.red_package).performClick();
                        tapped.add(p);
                        taps++;
                    }
                }
            }
            // Below 9 coins, up to 9 - coins coin packets are tapped. From 9 on, two must be at
            // hand and both are tapped together, so 9 coins with two coin packets visible go to 11
            // in one step.
            int allowed = coins < 9 ? 9 - coins : withCoin.size() >= 2 ? 2 : 0;
            for (View p : withCoin) {
                if (allowed-- > 0) {
                    p.findViewById(R.id.red_package).performClick();
                    tapped.add(p);
                    taps++;
                    coins++;
                }
            }
        }
        // More than 10 coins were collected, but the score sent in command 204 must be 10.
        assertTrue("coins " + coins, coins > 10);
        JsonObject d = sent(204, q);
        assertEquals(10, d.get("score").getAsInt());
        idle(3000);
        // tv_red_count must equal every tap, empty packets included, while tv_score_count shows
        // the capped 10.
        assertEquals(String.valueOf(taps), text(R.id.tv_red_count));
        assertEquals("10", text(R.id.tv_score_count));
        idle(5000);
        assertNull(quiz());
    }

    @Test
    public void classPkSends205AndRanksByRateThenTime() throws Exception {
        int q = ++ids;
        // Command 105 for class 7, the student's own class, with single-choice answer A and
        // duration 12; answering is open after 7 s.
        push("{\"cmd\":105,\"data\":{\"classId\":7,\"questionId\":" + q + ",\"type\":0,\"duration\":12,\"result\":\"A\"}}");
        assertTrue(quiz() instanceof ClassPkFragment);
        idle(7000);
        tap(R.id.option_a, R.id.commit);
        assertEquals(View.VISIBLE, v(R.id.result_right).getVisibility());
        assertEquals("A", sent(205, q).get("answer").getAsString());
        // Five classes given as correctRate/averageTime: K50 50/6, K70slow 70/9, K70fast 70/4, K60
        // 60/1 and Mine 30/2. Sorting by rate down, then time up, gives K70fast, K70slow, K60,
        // K50, Mine. The own class is therefore fifth and shows in the fourth slot with its rate
        // written as 30.0%.
        push("{\"cmd\":302,\"data\":[" + klass(101, "K50", 50, 6) + "," + klass(102, "K70slow", 70, 9) + ","
                + klass(103, "K70fast", 70, 4) + "," + klass(104, "K60", 60, 1) + "," + klass(7, "Mine", 30, 2) + "]}");
        idle(1500);
        assertEquals("K70fast", text(R.id.result_first));
        assertEquals("K70slow", text(R.id.result_second));
        assertEquals("K60", text(R.id.result_third));
        assertEquals("5", text(R.id.tv_rank));
        assertEquals("Mine", text(R.id.result_fourth));
        assertEquals("30.0%", text(R.id.result_fourth_correctRate));
        assertEquals(View.VISIBLE, v(R.id.result_fourth_container).getVisibility());
        // The rocket view is kept before the fragment closes, so its translation can still be read
        // afterwards.
        View rocket = v(R.id.class_in_rocket2);
        // Waits up to 10 s of looper time for the fragment to close.
        for (int i = 0; i < 100 && quiz() != null; i++) {
            idle(100);
        }
        assertNull(quiz());
        // An unchanged translation after 500 ms more means the rocket's movement stopped with the
        // fragment.
        float y = rocket.getTranslationY();
        idle(500);
        assertEquals("the rockets stop with the screen", y, rocket.getTranslationY(), 0f);
    }

    @Test
    public void praiseShowsEachCommendInTurn() throws Exception {
        // Command 109 names studentId 42, the student here, so the personal commend panel shows
        // with integral 5 in its text.
        push("{\"cmd\":109,\"data\":{\"studentId\":42,\"studentName\":\"Tom\",\"integral\":5}}");
        assertTrue(quiz() instanceof CommendFragment);
        idle(300);
        assertEquals(View.VISIBLE, v(R.id.commend_me_container).getVisibility());
        assertEquals("恭喜获得个人5积分奖励", text(R.id.tv_commend_score));
        // Both class commends arrive while the personal one still shows, and they are expected to
        // follow it one by one. Class 99 shows after about 4 s, then class 7, the student's own,
        // shows 7.2 s later with the teacher-reward wording.
        push("{\"cmd\":108,\"data\":{\"classId\":99,\"className\":\"Other\",\"integral\":3}}");
        push("{\"cmd\":108,\"data\":{\"classId\":7,\"className\":\"Mine\",\"integral\":4}}");
        idle(4000);
        assertEquals("Other", text(R.id.tv_title));
        assertEquals("获得班级每人+3积分奖励", text(R.id.tv_content));
        idle(7200);
        assertEquals("奖励班级同学每人4积分", text(R.id.tv_commend_score));
        assertEquals("（来自主讲老师的奖励）", text(R.id.tv_commend_from));
        idle(4500);
        assertNull(quiz());
    }

    @Test
    public void blackboardShowsTextUntil5003() throws Exception {
        // Command 5002 with type 1 shows text and hides the image; 5003 closes the board with no
        // looper time beyond push's own run.
        push("{\"cmd\":5002,\"data\":{\"type\":1,\"context\":\"床前明月光\"}}");
        assertTrue(quiz() instanceof BlackboardFragment);
        assertEquals("床前明月光", text(R.id.blackboard_text));
        assertEquals(View.GONE, v(R.id.blackboard_img).getVisibility());
        push("{\"cmd\":5003}");
        assertNull(quiz());
    }

    /**
     * Builds one poet topic: topic(468, "A", "AB") gives choices A and B with contents <p>A</p>
     * and <p>B</p>, title <p>Q468</p> and answer ["A"]. The id goes out as a string.
     */
    private static String topic(int id, String answer, String choices) {
        StringBuilder c = new StringBuilder();
        for (char ch : choices.toCharArray()) {
            c.append(c.length() == 0 ? "" : ",").append("{\"choice\":\"").append(ch).append("\",\"content\":\"<p>").append(ch).append("</p>\"}");
        }
        return "{\"id\":\"" + id + "\",\"title\":\"<p>Q" + id + "</p>\",\"choices\":[" + c + "],\"answer\":[\"" + answer + "\"]}";
    }

    /**
     * Builds one class ranking row with rate and time written as doubles, so klass(7, "Mine", 30,
     * 2) has correctRate 30.0 and averageTime 2.0.
     */
    private static String klass(int id, String name, double rate, double time) {
        return "{\"averageTime\":" + time + ",\"correctRate\":" + rate + ",\"klass\":{\"id\":" + id + ",\"name\":\"" + name + "\"}}";
    }

    private static void push(String json) throws Exception {
        // Waits up to 5000 ms for the stub to receive the ack for this push, then runs the host
        // 300 ms so the fragment can appear.
        assertTrue(StubServers.classRoom().awaitAck(StubServers.classRoom().push(json), 5000));
        ExampleHost.run(300);
    }

    private static void idle(long ms) {
        // Advances the main looper in 16 ms slices so handlers and animations step frame by frame;
        // idle(50) runs 16, 16, 16 and 2 ms.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
        }
    }

    private static ClassInFragment<?> quiz() {
        // The topmost screen is taken to be the live activity.
        FragmentActivity live = (FragmentActivity) ExampleHost.screens.get(ExampleHost.screens.size() - 1);
        for (Fragment f : live.getSupportFragmentManager().getFragments()) {
            // A fragment being removed is skipped, so quiz returns null as soon as a close starts,
            // and tests can wait for that.
            if (f instanceof ClassInFragment && f.isAdded() && !f.isRemoving()) {
                return (ClassInFragment<?>) f;
            }
        }
        return null;
    }

    private static <V extends View> V v(int id) {
        // Valid only while a quiz shows, since it looks the view up inside the fragment quiz()
        // returns.
        return quiz().getView().findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private static void tap(int... ids) {
        // Clicks in the order given, which matters for single choice and for toggling multiple
        // choice.
        for (int id : ids) {
            v(id).performClick();
        }
    }

    private static JsonObject sent(int cmd, int q) {
        // Polls up to 50 times at 100 ms each for a message of this command whose data has
        // questionId q, and returns that data object. If none arrives it fails with an
        // AssertionError naming cmd and q.
        for (int i = 0; i < 50; i++) {
            for (JsonObject m : StubServers.classRoom().received(cmd)) {
                if (m.getAsJsonObject("data").get("questionId").getAsInt() == q) {
                    return m.getAsJsonObject("data");
                }
            }
            ExampleHost.run(100);
        }
        throw new AssertionError("no " + cmd + " for " + q);
    }
}
