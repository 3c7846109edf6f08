/*
 * Static helpers for the live-class screens: an RxJava transformer that runs work on the io pool
 * and delivers results on the main thread, dp-to-pixel conversion, runtime permission checks that
 * start a request when a permission is missing, dialog resizing, Application lookup, keyboard
 * hiding and a blocking reachability probe. virtualSocket turns a label string into a canned
 * server message and injects it into the ClassInSocket singleton by one of three routes: a built
 * entity passed to onPush, JSON run through parseAdapter and then onPush, or raw JSON given to
 * onReceiveMsg. The only mutable shared state is the cached sApplication, which is filled by the
 * first successful getApp call.
 */
package com.ralsaren.tylive.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralsaren.tylive.LiveActivity;
import com.ralsaren.tylive.hudong.BlackboardFragment;
import com.ralsaren.tylive.socket.ClassInSocket;
import com.ralsaren.tylive.socket.entity.AnswerEntity;
import com.ralsaren.tylive.socket.entity.BaseMsg;
import com.ralsaren.tylive.socket.entity.BlackboardEntity;
import com.ralsaren.tylive.socket.entity.CommendEntity;
import com.ralsaren.tylive.socket.entity.GroupPkEntity;
import com.ralsaren.tylive.socket.entity.NoLimitResultEntity;
import com.ralsaren.tylive.socket.entity.NotesEntity;
import com.ralsaren.tylive.socket.entity.RedPackageEntity;
import com.ralsaren.tylive.socket.entity.SignEntity;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Publisher;
import org.webrtc.NetworkMonitor;

/**
 * Every member is static and takes its Context or Activity as an argument, except getApp, which
 * finds the Application itself through reflection.
 */
public class Utils {

    /**
     * Use with Flowable.compose. A new anonymous transformer is built on each call and typed by
     * the caller's T, so one method serves every stream type without unchecked casts.
     */
    public static final <T> FlowableTransformer<T, T> applySchedulers() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                // subscribeOn moves the subscription, and so the source's work, onto the io pool.
                // observeOn then switches every later signal to the Android main thread, so the
                // subscriber and any operator the caller chains after compose run there and may
                // touch views.
                return upstream
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Uses the display metrics of the given context. The int cast truncates toward zero rather
     * than rounding: at density 2.75, 10 dp is 27.5 and returns 27, and 0 dp returns 0.
     */
    public static int dp2px(Context mContext, float dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics()
        );
    }

    /**
     * Only PERMISSION_GRANTED counts as held; any other result from checkSelfPermission returns
     * false.
     */
    public static boolean hasPermission(Context context,String permission){
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Returns true at once when camera permission is held. Otherwise it starts the system request
     * under LiveActivity.CAMERA_OK and returns false, so a caller has to continue in the
     * activity's permission-result callback for that request code.
     */
    public static boolean checkCamera(Activity activity){
        if (!hasPermission(activity, Manifest.permission.CAMERA)) {
            // The request is asynchronous and returns before the user answers, so false here means
            // "asked", not "denied".
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.CAMERA}, LiveActivity.CAMERA_OK);
            return false;
        }
        return true;
    }
    /**
     * Both permissions are checked before anything is requested. If either is missing, both are
     * requested together under LiveActivity.ALL_OK, even one already granted, and false is
     * returned. Example: camera granted and audio not gives hasCameraPer true and hasAudioPer
     * false, so a two-permission request is sent and false is returned.
     */
    public static boolean checkCameraAndAudio(Activity activity){
        boolean hasCameraPer = hasPermission(activity, Manifest.permission.CAMERA);
        boolean hasAudioPer = hasPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (!hasCameraPer || !hasAudioPer) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, LiveActivity.ALL_OK);
            return false;
        }
        return true;
    }

    //改变弹框大小
    public static void dialogSize(AlertDialog dialog, Context context, int width, int height) {

        // Width and height arrive in dp and go through dp2px. For example, 300 by 200 at density
        // 2.0 becomes 600 by 400 px.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = dp2px(context, width);
        params.height = dp2px(context, height);
        // Changing fields on the params object does not resize the window by itself. The params
        // must be passed back through setAttributes for the new size to apply.
        dialog.getWindow().setAttributes(params);
        // A transparent window background means only the content view's own background is drawn
        // inside the resized area.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
    //------------------------util基类方法------------------------
    @SuppressLint("StaticFieldLeak")
    private static Application sApplication;

    /**
     * 获取Context
     *
     * @return 返回Application
     */
    public static Application getApp() {
        // Fast path. Once cached, the same Application is returned for the rest of the process,
        // and NetworkMonitor.init is not called again.
        if (sApplication != null) return sApplication;
        // Reads the Application from android.app.ActivityThread by reflection.
        // currentActivityThread is static, so it is invoked with a null receiver, and
        // getApplication is then invoked on the object it returns.
        try {
            @SuppressLint("PrivateApi")
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            //noinspection JavaReflectionMemberAccess
            Object at = activityThread.getMethod("currentActivityThread").invoke(null);
            Object app = activityThread.getMethod("getApplication").invoke(at);
            // A null Application means it does not yet exist in this process. The method throws at
            // once instead of caching null.
            if (app == null) {
                throw new NullPointerException("u should init first");
            }
            // Caching happens before NetworkMonitor.init, so the WebRTC network monitor is set up
            // exactly once, on the first lookup that succeeds.
            sApplication = (Application) app;
            NetworkMonitor.init((Application) app);
            return sApplication ;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only after one of the four caught reflection exceptions.
        throw new NullPointerException("u should init first");
    }

    /**
     * 隐藏输入框
     *
     * @param activity
     */
    public static void hideInput(Activity activity) {
        // peekDecorView returns the decor view only if it already exists and does not create it.
        // With no decor view there is no window token, and nothing is done.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = activity.getWindow().peekDecorView();
        if (null != v) {
            // Flag 0 sets no restriction such as HIDE_IMPLICIT_ONLY, so the keyboard is hidden
            // even if it was shown explicitly.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
    /**
     * The address isOnline probes. It is public, so other code can read the same value.
     */
    public static final String testUrl = "https://storage.example/test";

    /**
     * Makes a blocking network request on the calling thread: it returns true if a stream on
     * testUrl can be opened, and false on a malformed URL or any IOException while opening. Run it
     * off the main thread, for example inside a Flowable with applySchedulers. On the main thread
     * Android raises NetworkOnMainThreadException, which is not caught here.
     */
    public static boolean isOnline() {
        URL url = null;
        try {
            // testUrl is a fixed constant, so this branch fires only if the constant is changed to
            // a malformed value.
            url = new URL(testUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
        InputStream inputStream = null;
        try {
            // Over HTTP, an error status such as 404 makes openStream throw an IOException. A
            // server that answers with an error therefore also yields false.
            inputStream = url.openStream();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // A null stream counts as online, and with no stream there is nothing to close.
        if(inputStream == null){
            return true;
        }
        // Closing releases the connection. A failure here is only logged, and the result stays
        // true because the open already succeeded.
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Turns a label into a fake server message for ClassInSocket.getInstance(). Built entities go
     * straight to onPush and skip parsing. Some JSON goes through parseAdapter, so the socket's
     * own parsing picks the message type before onPush. Other JSON goes to onReceiveMsg as raw
     * text. An unmatched label falls out of the switch and does nothing. A null label throws
     * NullPointerException, because a switch on a String dereferences it.
     */
    public static void virtualSocket(String msg) {
        switch (msg){

            // "多选": AnswerEntity under ANSWER_QUESTIONS with type 1 and result "AB". The only
            // answer-type difference from the next branch is the type number and the two-letter
            // result.
            case "多选":
                AnswerEntity multipleChoice = new AnswerEntity();
                multipleChoice.cmd = ClassInSocket.ANSWER_QUESTIONS;
                AnswerEntity.DataBean multipleChoiceData = new AnswerEntity.DataBean();
                multipleChoiceData.setType(1);
                multipleChoiceData.setResult("AB");
                multipleChoice.setData(multipleChoiceData);
                ClassInSocket.getInstance().onPush(multipleChoice);
                break;
            // "单选": AnswerEntity under ANSWER_QUESTIONS with type 0 and result "A". Here the
            // DataBean is attached before its fields are set.
            case "单选":
                AnswerEntity choice = new AnswerEntity();
                choice.cmd = ClassInSocket.ANSWER_QUESTIONS;
                AnswerEntity.DataBean dataBean = new AnswerEntity.DataBean();
                choice.setData(dataBean);
                dataBean.setType(0);
                dataBean.setResult("A");
                ClassInSocket.getInstance().onPush(choice);
                break;
            // "不定" uses NOT_LIMIT_CHOOSE instead of ANSWER_QUESTIONS. It sends type 3 with
            // choiceCount 4 and sets no result.
            case "不定":
                AnswerEntity entity = new AnswerEntity();
                entity.cmd = ClassInSocket.NOT_LIMIT_CHOOSE;
                AnswerEntity.DataBean data = new AnswerEntity.DataBean();
                data.setType(3);
                data.setChoiceCount(4);
                entity.setData(data);
                ClassInSocket.getInstance().onPush(entity);
                break;
            // "判断": AnswerEntity under ANSWER_QUESTIONS with type 2 and result "A".
            case "判断":
                AnswerEntity answerEntity = new AnswerEntity();
                answerEntity.cmd = ClassInSocket.ANSWER_QUESTIONS;
                AnswerEntity.DataBean answerData = new AnswerEntity.DataBean();
                answerData.setType(2);
                answerData.setResult("A");
                answerEntity.setData(answerData);
                ClassInSocket.getInstance().onPush(answerEntity);
                break;
            // "分组": GroupPkEntity under GROUP_PK with keepTime 20, type 1 and result "AB". No red
            // group list is set.
            case "分组":
                GroupPkEntity groupPkEntity = new GroupPkEntity();
                groupPkEntity.cmd = ClassInSocket.GROUP_PK;
                GroupPkEntity.DataBean groupPkData = new GroupPkEntity.DataBean();
                groupPkData.setKeepTime(20);
                groupPkData.setType(1);
                groupPkData.setResult("AB");
                groupPkEntity.setData(groupPkData);
                ClassInSocket.getInstance().onPush(groupPkEntity);
                break;
            // "分组红" sends the same fields as "分组" plus a one-element red group list. Its entry has
            // id 10326 and a head image address.
            case "分组红":
                GroupPkEntity resultGroupPkEntity = new GroupPkEntity();
                resultGroupPkEntity.cmd = ClassInSocket.GROUP_PK;
                GroupPkEntity.DataBean resultGroupPkEntityData = new GroupPkEntity.DataBean();
                resultGroupPkEntityData.setKeepTime(20);
                resultGroupPkEntityData.setType(1);
                resultGroupPkEntityData.setResult("AB");
                List<GroupPkEntity.DataBean.RedGroupBean> redGroupBeanList = new ArrayList<>();
                GroupPkEntity.DataBean.RedGroupBean redGroupBean = new GroupPkEntity.DataBean.RedGroupBean();
                redGroupBean.setId(10326);
                redGroupBean.setHead("https://www.polyv.net/images/effect/effect-device.png");
                redGroupBeanList.add(redGroupBean);
                resultGroupPkEntityData.setRedGroup(redGroupBeanList);
                resultGroupPkEntity.setData(resultGroupPkEntityData);
                ClassInSocket.getInstance().onPush(resultGroupPkEntity);
                break;

            case "分组结束":
                // "分组结束": cmd 301 JSON with red and blue objects, each with averageTime 7.6 and
                // rightRatio 23.5. Some pieces lack a trailing newline, but they still end with a
                // comma, so the string stays valid JSON and only the whitespace differs.
                String string = "{\n" +
                        "\t\"cmd\":301,\n" +
                        "\t\"data\": {\n" +
                        "\t\t\"red\": {\n" +
                        "\t\t\t\"averageTime\":7.6," +
                        "\t\t\t\"rightRatio\": 23.5" +
                        "\t\t},\n" +
                        "\t\t\"blue\": {\n" +
                        "\t\t\t\"averageTime\":7.6," +
                        "\t\t\t\"rightRatio\": 23.5" +
                        "\t\t}\n" +
                        "\t}\n" +
                        "}\n";

                // parseAdapter builds the message object from the text, so its subtype comes from
                // the socket's parsing rather than from a class chosen here. onPush then delivers
                // it like the built entities.
                BaseMsg baseMsg = ClassInSocket.getInstance().parseAdapter(string);
                ClassInSocket.getInstance().onPush(baseMsg);
                break;

            case "班级":
                // "班级": cmd 105 JSON with classId 11, questionId 11, type 0, duration 12 and
                // result "A".
                String classData = "{\n" +
                        "\t\"cmd\": 105,\n" +
                        "\t\"data\": {\n" +
                        "\t\t\"classId\": 11,\n" +
                        "\t\t\"questionId\": 11,\n" +
                        "\t\t\"type\": 0,\n" +
                        "\t\t\"duration\": 12,\n" +
                        "\t\t\"result\": \"A\"\n" +
                        "\t}\n" +
                        "}";
                // Unlike the parseAdapter branches, the raw text goes to onReceiveMsg, so whatever
                // that method does with incoming text runs for this message too.
                ClassInSocket.getInstance().onReceiveMsg(classData);
                break;

            case "班级结果":
                // "班级结果": cmd 302 whose data is a JSON array of four per-class records, each with
                // averageTime, correctRate, a klass object and counts. The first two records share
                // klass id 1952, with correctRate 56.0 and 45.0, so the payload contains a
                // duplicate class id. The last record has courseMode 1; the others have 2.
                String resultClass = "{\n" +
                        "\t\"cmd\": 302,\n" +
                        "\t\"data\": [{\n" +
                        "\t\t\"averageTime\": 0.0,\n" +
                        "\t\t\"correctRate\": 56.0,\n" +
                        "\t\t\"klass\": {\n" +
                        "\t\t\t\"courseMode\": 2,\n" +
                        "\t\t\t\"id\": 1952,\n" +
                        "\t\t\t\"name\": \"线上班级123\",\n" +
                        "\t\t\t\"sendState\": 0\n" +
                        "\t\t},\n" +
                        "\t\t\"notDone\": 0,\n" +
                        "\t\t\"rewardRate\": 0.0,\n" +
                        "\t\t\"rightCount\": 0,\n" +
                        "\t\t\"virtualState\": false,\n" +
                        "\t\t\"wrongCount\": 0\n" +
                        "\t}, {\n" +
                        "\t\t\"averageTime\": 0.0,\n" +
                        "\t\t\"correctRate\": 45.0,\n" +
                        "\t\t\"klass\": {\n" +
                        "\t\t\t\"courseMode\": 2,\n" +
                        "\t\t\t\"id\": 1952,\n" +
                        "\t\t\t\"name\": \"线上班级123\",\n" +
                        "\t\t\t\"sendState\": 0\n" +
                        "\t\t},\n" +
                        "\t\t\"notDone\": 0,\n" +
                        "\t\t\"rewardRate\": 0.0,\n" +
                        "\t\t\"rightCount\": 0,\n" +
                        "\t\t\"virtualState\": false,\n" +
                        "\t\t\"wrongCount\": 0\n" +
                        "\t}, {\n" +
                        "\t\t\"averageTime\": 8.0,\n" +
                        "\t\t\"correctRate\": 38.0,\n" +
                        "\t\t\"klass\": {\n" +
                        "\t\t\t\"courseMode\": 2,\n" +
                        "\t\t\t\"id\": 1951,\n" +
                        "\t\t\t\"name\": \"测试线上班级456\",\n" +
                        "\t\t\t\"sendState\": 0\n" +
                        "\t\t},\n" +
                        "\t\t\"notDone\": 0,\n" +
                        "\t\t\"rewardRate\": 0.0,\n" +
                        "\t\t\"rightCount\": 0,\n" +
                        "\t\t\"virtualState\": false,\n" +
                        "\t\t\"wrongCount\": 0\n" +
                        "\t}, {\n" +
                        "\t\t\"averageTime\": 5.0,\n" +
                        "\t\t\"correctRate\": 8.0,\n" +
                        "\t\t\"klass\": {\n" +
                        "\t\t\t\"courseMode\": 1,\n" +
                        "\t\t\t\"id\": 2356,\n" +
                        "\t\t\t\"name\": \"线下班级\",\n" +
                        "\t\t\t\"sendState\": 0\n" +
                        "\t\t},\n" +
                        "\t\t\"notDone\": 0,\n" +
                        "\t\t\"rewardRate\": 0.0,\n" +
                        "\t\t\"rightCount\": 0,\n" +
                        "\t\t\"virtualState\": false,\n" +
                        "\t\t\"wrongCount\": 0\n" +
                        "\t}]\n" +
                        "}";
                // Passed as raw text to onReceiveMsg, like the "班级" branch.
                ClassInSocket.getInstance().onReceiveMsg(resultClass);
                break;
            case "退出":
                // "退出" sends a bare BaseMsg carrying only FINISH_ANSWER and no data.
                ClassInSocket.getInstance().onPush(new BaseMsg(ClassInSocket.FINISH_ANSWER));
                break;
            case "红包":
                // "红包": RedPackageEntity under RED_PACKAGE with interactId 11 and lastTime 20.
                RedPackageEntity redPackageEntity = new RedPackageEntity();
                redPackageEntity.cmd = ClassInSocket.RED_PACKAGE;
                RedPackageEntity.DataBean redPackageData = new RedPackageEntity.DataBean();
                redPackageData.setInteractId(11);
                redPackageData.setLastTime(20);
                redPackageEntity.setData(redPackageData);
                ClassInSocket.getInstance().onPush(redPackageEntity);
                break;
            case "黑板":
                // "黑板": type 0, with context set to the address in BlackboardFragment.testUrl.
                // "黑板文字" uses type 1 and puts plain text in the same context field.
                BlackboardEntity blackboardEntity = new BlackboardEntity();
                blackboardEntity.setCmd(ClassInSocket.BLACKBOARD);
                BlackboardEntity.DataBean blackboardData = new BlackboardEntity.DataBean();
                blackboardData.setType(0);
                blackboardData.setContext(BlackboardFragment.testUrl);
                blackboardEntity.setData(blackboardData);
                ClassInSocket.getInstance().onPush(blackboardEntity);
                break;
            case "黑板关闭":
                // "黑板关闭" sends a bare BaseMsg carrying only BLACKBOARD_CLOSE.
                ClassInSocket.getInstance().onPush(new BaseMsg(ClassInSocket.BLACKBOARD_CLOSE));
                break;
            case "黑板文字":
                // "黑板文字": BlackboardEntity under BLACKBOARD with type 1. Its context is several
                // paragraphs of text separated by newline characters, which gives the text view
                // line breaks and a long body.
                BlackboardEntity blackboardText = new BlackboardEntity();
                blackboardText.setCmd(ClassInSocket.BLACKBOARD);
                BlackboardEntity.DataBean blackboardTextData = new BlackboardEntity.DataBean();
                blackboardTextData.setType(1);
                String content = "丙辰中秋，欢饮达旦，大醉，作此篇，兼怀子由。\n\n" +
                        "明月几时有？把酒问青天。不知天上宫阙，今夕是何年。我欲乘风归去，又恐琼楼玉宇，高处不胜寒。起舞弄清影，何似在人间。(何似 一作：何时；又恐 一作：惟 / 唯恐)\n" +
                        "转朱阁，低绮户，照无眠。不应有恨，何事长向别时圆？人有悲欢离合，月有阴晴圆缺，此事古难全。但愿人长久，千里共婵娟。(长向 一作：偏向)";
                blackboardTextData.setContext(content);
                blackboardText.setData(blackboardTextData);
                ClassInSocket.getInstance().onPush(blackboardText);
                break;
            case "表扬":
                // "表扬": CommendEntity under COMMEND_TEACHER with classId 1533, integral 11, a
                // class name and a student name.
                CommendEntity commendStu = new CommendEntity();
                commendStu.setCmd(ClassInSocket.COMMEND_TEACHER);
                CommendEntity.DataBean commendStuData = new CommendEntity.DataBean();
                commendStuData.setClassId(1533);
                commendStuData.setIntegral(11);
                commendStuData.setClassName("rich班级牛逼");
                commendStuData.setStudentName("豪华花");
                commendStu.setData(commendStuData);
                ClassInSocket.getInstance().onPush(commendStu);
                break;
            case "主讲表扬":
                // "主讲表扬" uses COMMEND_SPEAKER with the same class fields but never sets a student
                // name, so that field keeps whatever default CommendEntity.DataBean gives it.
                CommendEntity commend = new CommendEntity();
                commend.setCmd(ClassInSocket.COMMEND_SPEAKER);
                CommendEntity.DataBean commendData = new CommendEntity.DataBean();
                commendData.setClassId(1533);
                commendData.setIntegral(11);
                commendData.setClassName("rich班级牛逼");
                commend.setData(commendData);
                ClassInSocket.getInstance().onPush(commend);
                break;
            case "点名":
                // "点名": SignEntity under CLASS_IN_SIGN with studentNamedId 1.
                SignEntity signEntity = new SignEntity();
                signEntity.setCmd(ClassInSocket.CLASS_IN_SIGN);
                SignEntity.DataBean mSignDataBean = new SignEntity.DataBean();
                mSignDataBean.setStudentNamedId(1);
                signEntity.setData(mSignDataBean);
                ClassInSocket.getInstance().onPush(signEntity);
                break;
            case "笔记":
                // "笔记": NotesEntity under NOTES_SHOW with a student name, an avatar address and a
                // list of three image addresses. The first address is BlackboardFragment.testUrl.
                NotesEntity notesEntity = new NotesEntity();
                notesEntity.setCmd(ClassInSocket.NOTES_SHOW);
                NotesEntity.DataBean notesDataBean = new NotesEntity.DataBean();
                notesDataBean.setStuName("进口货");
                notesDataBean.setStuUrl("http://image.yy.com/yywebalbumbs2bucket/144152f8680f421599233c6ffcfcef49_1476265267104.jpeg");
                List<String> urlList = new ArrayList<>();
                urlList.add(BlackboardFragment.testUrl);
                urlList.add("https://ss0.bdstatic.com/70cFuHSh_Q1YnxGkpoWK1HF6hhy/it/u=2384566301,2638246179&fm=26&gp=0.jpg");
                urlList.add("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1591705634523&di=0c97cb74394515fc73922746827e3f25&imgtype=0&src=http%3A%2F%2Fwx3.sinaimg.cn%2Flarge%2F62528dc5gy1fmgb7evysoj20rs0rswl7.jpg");
                notesDataBean.setUrlList(urlList);
                notesEntity.setData(notesDataBean);
                ClassInSocket.getInstance().onPush(notesEntity);
                break;

            case "不定结果":
                // "不定结果": NOT_LIMIT_RESULT with counts A 11, B 8, C 4 and D 16, 39 in all. A
                // share-based display would show D as the largest, at about 41 percent.
                NoLimitResultEntity noLimitResultEntity = new NoLimitResultEntity();
                noLimitResultEntity.setCmd(ClassInSocket.NOT_LIMIT_RESULT);
                NoLimitResultEntity.DataBean dataBeanResult = new NoLimitResultEntity.DataBean();
                dataBeanResult.setA(11);
                dataBeanResult.setB(8);
                dataBeanResult.setC(4);
                dataBeanResult.setD(16);
                noLimitResultEntity.setData(dataBeanResult);
                ClassInSocket.getInstance().onPush(noLimitResultEntity);
                break;
            case "诗人":
                // "诗人": cmd 18 JSON whose data holds a name, questionId "1125" and a topic array
                // of three questions. Each question has a string id, type_info, an HTML title,
                // choices, an answer array, a remark and several empty arrays and empty audio
                // fields. The third question has four choices where the first two have three.
                // questionId is a JSON string here but a number in the "诗人结果" message.
                String poetData = "{\n" +
                        "    \"cmd\":18,\n" +
                        "    \"data\":{\n" +
                        "        \"name\":\"李白\",\n" +
                        "        \"questionId\":\"1125\",\n" +
                        "        \"topic\":[\n" +
                        "            {\n" +
                        "                \"id\":\"468\",\n" +
                        "                \"courseId\":4,\n" +
                        "                \"courseName\":\"示例大语文\",\n" +
                        "                \"gradeName\":\"四阶\",\n" +
                        "                \"difficultName\":\"中\",\n" +
                        "                \"questionCategoryName\":\"学生端练习题\",\n" +
                        "                \"type_info\":{\n" +
                        "                    \"id\":18,\n" +
                        "                    \"name\":\"单选\"\n" +
                        "                },\n" +
                        "                \"title\":\"<p>小唐的好朋友一家要去上海生活了，小唐非常不舍，好朋友安慰道：（     ）</p>\",\n" +
                        "                \"choices\":[\n" +
                        "                    {\n" +
                        "                        \"choice\":\"A\",\n" +
                        "                        \"content\":\"<p>海内存知己，天涯若比邻。</p>\"\n" +
                        "                    },\n" +
                        "                    {\n" +
                        "                        \"choice\":\"B\",\n" +
                        "                        \"content\":\"<p>不知细叶谁裁出，二月春风似剪刀。</p>\"\n" +
                        "                    },\n" +
                        "                    {\n" +
                        "                        \"choice\":\"C\",\n" +
                        "                        \"content\":\"<p>野火烧不尽，春风吹又生。</p>\"\n" +
                        "                    }\n" +
                        "                ],\n" +
                        "                \"answer\":[\n" +
                        "                    \"A\"\n" +
                        "                ],\n" +
                        "                \"knowledgeNodes\":[\n" +
                        "                    \"李白\"\n" +
                        "                ],\n" +
                        "                \"contentList\":[\n" +
                        "\n" +
                        "                ],\n" +
                        "                \"contentInfoList\":[\n" +
                        "\n" +
                        "                ],\n" +
                        "                \"remark\":\"<p>考察诗句的思想感情。四个选项中只有“海内存知己，天涯若比邻”表达的是友人分别时的劝慰之情，所以选A。</p>\",\n" +
                        "                \"remarkOfAudio\":[\n" +
                        "\n" +
                        "                ],\n" +
                        "                \"confusedChoicesRemark\":[\n" +
                        "\n" +
                        "                ],\n" +
                        "                \"status_info\":{\n" +
                        "                    \"value\":\"1\",\n" +
                        "                    \"name\":\"正常\"\n" +
                        "                },\n" +
                        "                \"titleType\":{\n" +
                        "                    \"id\":1,\n" +
                        "                    \"name\":\"图文题干\"\n" +
                        "                },\n" +
                        "                \"titleAudio\":{\n" +
                        "                    \"audio_name\":\"\",\n" +
                        "                    \"audio_url\":\"\"\n" +
                        "                }\n" +
                        "            },\n" +
                        "            {\n" +
                        "                \"id\":\"470\",\n" +
                        "                \"courseId\":4,\n" +
                        "                \"courseName\":\"示例大语文\",\n" +
                        "                \"gradeName\":\"四阶\",\n" +
                        "                \"difficultName\":\"中\",\n" +
                        "                \"questionCategoryName\":\"学生端练习题\",\n" +
                        "                \"type_info\":{\n" +
                        "                    \"id\":18,\n" +
                        "                    \"name\":\"单选\"\n" +
                        "                },\n" +
                        "                \"title\":\"<p>“亡羊补牢”这个故事告诉我们的道理是（     ）</p>\",\n" +
                        "                \"choices\":[\n" +
                        "                    {\n" +
                        "                        \"choice\":\"A\",\n" +
                        "                        \"content\":\"<p> 出了问题以后再想办法补救，太晚了，已经来不及了。</p>\"\n" +
                        "                    },\n" +
                        "                    {\n" +
                        "                        \"choice\":\"B\",\n" +
                        "                        \"content\":\"<p>事先要做好准备工作，预防意外的事发生。</p>\"\n" +
                        "                    },\n" +
                        "                    {\n" +
                        "                        \"choice\":\"C\",\n" +
                        "                        \"content\":\"<p>犯了错误，受到损失并不可怕，关键要发现问题，并及时改正，就可以避免更大的损失。</p>\"\n" +
                        "                    }\n" +
                        "                ],\n" +
                        "                \"answer\":[\n" +
                        "                    \"C\"\n" +
                        "                ],\n" +
                        "                \"knowledgeNodes\":[\n" +
                        "                    \"李白\"\n" +
                        "                ],\n" +
                        "                \"contentList\":[\n" +
                        "\n" +
                        "                ],\n" +
                        "                \"contentInfoList\":[\n" +
                        "\n" +
                        "                ],\n" +
                        "                \"remark\":\"<p>考察成语典故的道理或启发。“亡羊补牢”这个故事告诉我们犯了错误，受到损失并不可怕，关键要发现问题，并及时改正，就可以避免更大的损失。B项的意思指的是“未雨绸缪”，所以选C。</p>\",\n" +
                        "                \"remarkOfAudio\":[\n" +
                        "\n" +
                        "                ],\n" +
                        "                \"confusedChoicesRemark\":[\n" +
                        "\n" +
                        "                ],\n" +
                        "                \"status_info\":{\n" +
                        "                    \"value\":\"1\",\n" +
                        "                    \"name\":\"正常\"\n" +
                        "                },\n" +
                        "                \"titleType\":{\n" +
                        "                    \"id\":1,\n" +
                        "                    \"name\":\"图文题干\"\n" +
                        "                },\n" +
                        "                \"titleAudio\":{\n" +
                        "                    \"audio_name\":\"\",\n" +
                        "                    \"audio_url\":\"\"\n" +
                        "                }\n" +
                        "            },\n" +
                        "            {\n" +
                        "                \"id\":\"785\",\n" +
                        "                \"courseId\":4,\n" +
                        "                \"courseName\":\"示例大语文\",\n" +
                        "                \"gradeName\":\"四阶\",\n" +
                        "                \"difficultName\":\"中\",\n" +
                        "                \"questionCategoryName\":\"课中练习题\",\n" +
                        "                \"type_info\":{\n" +
                        "                    \"id\":18,\n" +
                        "                    \"name\":\"单选\"\n" +
                        "                },\n" +
                        "                \"title\":\"<p>韩梅梅非常勤奋，每天早上鸡一叫就起床学英语。（      ）</p>\",\n" +
                        "                \"choices\":[\n" +
                        "                    {\n" +
                        "                        \"choice\":\"A\",\n" +
                        "                        \"content\":\"<p>亡羊补牢</p>\"\n" +
                        "                    },\n" +
                        "                    {\n" +
                        "                        \"choice\":\"B\",\n" +
                        "                        \"content\":\"<p>过目不忘</p>\"\n" +
                        "                    },\n" +
                        "                    {\n" +
                        "                        \"choice\":\"C\",\n" +
                        "                        \"content\":\"<p>闻鸡起舞</p>\"\n" +
                        "                    },\n" +
                        "                    {\n" +
                        "                        \"choice\":\"D\",\n" +
                        "                        \"content\":\"<p>守株待兔</p>\"\n" +
                        "                    }\n" +
                        "                ],\n" +
                        "                \"answer\":[\n" +
                        "                    \"C\"\n" +
                        "                ],\n" +
                        "                \"knowledgeNodes\":[\n" +
                        "                    \"wht\",\n" +
                        "                    \"李白\"\n" +
                        "                ],\n" +
                        "                \"contentList\":[\n" +
                        "\n" +
                        "                ],\n" +
                        "                \"contentInfoList\":[\n" +
                        "\n" +
                        "                ],\n" +
                        "                \"remark\":\"<p>“闻鸡起舞”比喻及时奋发。</p>\",\n" +
                        "                \"remarkOfAudio\":[\n" +
                        "\n" +
                        "                ],\n" +
                        "                \"confusedChoicesRemark\":[\n" +
                        "\n" +
                        "                ],\n" +
                        "                \"status_info\":{\n" +
                        "                    \"value\":\"1\",\n" +
                        "                    \"name\":\"正常\"\n" +
                        "                },\n" +
                        "                \"titleType\":{\n" +
                        "                    \"id\":1,\n" +
                        "                    \"name\":\"图文题干\"\n" +
                        "                },\n" +
                        "                \"titleAudio\":{\n" +
                        "                    \"audio_name\":\"\",\n" +
                        "                    \"audio_url\":\"\"\n" +
                        "                }\n" +
                        "            }\n" +
                        "        ]\n" +
                        "    }\n" +
                        "}";
                // Parsed by parseAdapter and then pushed, the same route as "分组结束".
                BaseMsg poetMsg = ClassInSocket.getInstance().parseAdapter(poetData);
                ClassInSocket.getInstance().onPush(poetMsg);
                break;
            case "诗人结果":
                // "诗人结果": cmd 110 JSON with numeric questionId 1125, accuracy, accuracy1,
                // accuracy2 and accuracy3 all 0.6, and isSuccess 0. It is passed as raw text to
                // onReceiveMsg.
                String poetDataResult = "{\n" +
                        "    \"cmd\": 110,\n" +
                        "    \"data\": {\n" +
                        "        \"questionId\": 1125,\n" +
                        "        \"accuracy\": 0.6,\n" +
                        "        \"accuracy1\": 0.6,\n" +
                        "        \"accuracy2\": 0.6,\n" +
                        "        \"accuracy3\": 0.6,\n" +
                        "        \"isSuccess\": 0\n" +
                        "    }\n" +
                        "}";
                ClassInSocket.getInstance().onReceiveMsg(poetDataResult);
                break;
        }
    }

}
