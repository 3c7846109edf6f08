/*
 * Bridges Flutter to the live screen: the tylive method channel and the log_message event channel
 * share one TylivePlugin instance, created in registerWith. openLive copies the session arguments
 * into companion fields and then starts LiveActivity, so those fields are filled before that
 * activity opens. The log calls delegate to LogUtils using the stored activity. registerWith must
 * run first, because it sets activity and initialises LogUtils, RetrofitUtils and CrashHandler;
 * onListen keeps the event sink in a companion field.
 */
package com.ralsaren.tylive

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.ralsaren.tylive.utils.CrashHandler
import com.ralsaren.tylive.utils.LogUtils

import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

class TylivePlugin : MethodCallHandler, EventChannel.StreamHandler {



    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "getPlatformVersion" -> {
                result.success("Android ${android.os.Build.VERSION.RELEASE}")
            }
            "initClient" -> {
                result.success(null)
            }
            "openLive" -> {
                // Every openLive overwrites each field, and a field becomes null when its argument
                // is absent.
                channelId = call.argument("channelId")
                password = call.argument("password")
                viewerName = call.argument("viewerName")
                token = call.argument("token")

                imToken = call.argument("imToken")
                imAccount = call.argument("imAccount")
                teamId = call.argument("teamId")
                classId = call.argument("classId")
                lessonId = call.argument("lessonId")
                studentId = call.argument("studentId")
                assistantId = call.argument("assistantId")
                endTime = call.argument("endTime")
                // A missing env throws here, after the earlier fields have already been replaced
                // and before any activity is started.
                env = call.argument("env")!!

                // The password and both tokens are masked with *** in this log line.
                LogUtils.log("channelId=$channelId password=*** viewerName=$viewerName" +
                        "\ntoken=*** imToken=*** imAccount=$imAccount teamId=$teamId classId=$classId lessonId=$lessonId " +
                        "\nstudentId=$studentId assistantId=$assistantId endTime=$endTime env=$env")

                // If activity was never set, no screen opens, yet the call still reports success.
                activity?.startActivity(Intent(activity, LiveActivity::class.java))
                result.success(null)
            }
            "readTodayLogs" -> {
                // Replies with the directory from logDir joined directly to the file name from
                // logName; no separator is added here.
                result.success(LogUtils.logDir(activity) + LogUtils.logName())
            }
            "uploadLogs" -> {
                val phoneNumber = call.argument<String>("phoneNumber")
                val studentId = call.argument<String>("studentId")

                // This branch never answers result itself; the reply is left to LogUtils.upload.
                LogUtils.upload(activity, phoneNumber, result)
            }
            "clearLogs" -> {
                LogUtils.clearLogFile()
                result.success(LogUtils.logName())
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onListen(arguments: Any?, eventSink: EventSink?) {
        Log.d("receiveMessage", "onListen ")
        // Stored in the companion, so code outside this instance can push log events to Flutter.
        logEventSink = eventSink;
    }

    override fun onCancel(arguments: Any?) {
        Log.d("receiveMessage", "onCancel")
    }


    companion object {

        var activity: Activity? = null

        var logEventSink: EventSink? = null

        var channelId: String? = null
        var password: String? = null
        var viewerName: String? = null
        /**
         * Starts as an empty string, unlike the fields around it, until the first openLive sets
         * it.
         */
        var token: String? = ""
        var imToken: String? = null
        var imAccount: String? = null
        var teamId: String? = null
        var classId: Int? = null
        var lessonId: Int? = null
        var studentId: Int? = null
        var assistantId: Int? = null
        var endTime: Long? = null
        /**
         * Defaults to 3 until openLive replaces it.
         */
        var env: Int = 3


        @JvmStatic
        fun registerWith(registrar: Registrar) {
            val channel = MethodChannel(registrar.messenger(), "tylive")
            val tylive = TylivePlugin()

            val eventChannel = EventChannel(registrar.messenger(), "log_message");
            eventChannel.setStreamHandler(tylive)
            channel.setMethodCallHandler(tylive)
            activity = registrar.activity();
            LogUtils.logInit(activity)
            com.ralsaren.tylive.http.RetrofitUtils.getInstance().init()
            /**
             * 注册异常捕获类
             */
            val crashHandler = CrashHandler.getInstance()
            crashHandler.init(activity)


        }

    }


}
