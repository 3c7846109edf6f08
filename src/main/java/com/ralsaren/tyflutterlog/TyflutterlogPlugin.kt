/*
 * Handles the Flutter calls on the tyflutterlog method channel: init passes the trace id and env
 * to OkHttpUtils, and saveLog writes each entry through the CacheUtils singleton. The first
 * saveLog on a plugin instance also starts OkHttpUtils.uploadLog, so init should come first.
 * registerWith stores the activity and runs CacheUtils.init when the plugin is registered, so both
 * are set up before any call can arrive.
 */
package com.ralsaren.tyflutterlog

import android.app.Activity
import android.util.Log

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

class TyflutterlogPlugin : MethodCallHandler {
    /**
     * Set on the first saveLog, so OkHttpUtils.uploadLog starts only once for each plugin
     * instance.
     */
    var alreadyCallUpload = false

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {

            "getPlatformVersion" -> {
                result.success("Android ${android.os.Build.VERSION.RELEASE}")
            }

            "init" -> {
                Log.i("onMethodCall", "init")
                channel = call.argument("channel")
                val traceId: String? = call.argument("traceId")
                // Non-null assertion: a missing env argument throws here, before OkHttpUtils.init
                // runs and before the result is answered.
                val env: Int = call.argument("env")!!
                OkHttpUtils.init(traceId, env)
                result.success(null)
            }

            "uploadLog" -> {

                // Only logs and replies; uploading is started by the first saveLog instead.
                Log.i("onMethodCall", "uploadLog 并没有实际调用")
                result.success(null)

            }

            "saveLog" -> {
                Log.i("onMethodCall", "saveLog")
                // A missing level argument falls back to 200; the other arguments are passed
                // through even when null.
                CacheUtils.getInstance().writeLog(call.argument("message"), call.argument("parentSpanId"),
                        call.argument("spanId"), call.argument("dateTime"), call.argument("level")?:200
                , call.argument("context"))

                if (!alreadyCallUpload) {
                    alreadyCallUpload = true
                    OkHttpUtils.uploadLog()
                }
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    companion object {
        var channel: String? = null

        lateinit var activity: Activity

        /**
         * 调用顺序
         * OkHttpUtils.init
         * 保存日志
         * CacheUtils.getInstance().writeLog
         *
         * 上传日志
         * OkHttpUtils.uploadLog()
         */
        @JvmStatic
        fun registerWith(registrar: Registrar) {
            activity = registrar.activity()
            val channel = MethodChannel(registrar.messenger(), "tyflutterlog")
            channel.setMethodCallHandler(TyflutterlogPlugin())
            CacheUtils.init(activity)
        }

    }
}
