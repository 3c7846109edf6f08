/*
 * Connects the Flutter method channel "pelrenix" to Android code through a single handler
 * instance. registerWith installs the handler and saves the host activity in a companion field.
 * onMethodCall picks its work by method name: it reports the OS release, copies the openLive
 * arguments into companion fields and starts a screen, sets up the Polyv SDK client, or opens a
 * login screen. registerWith must run before any call that uses activity.
 */
package com.pelrenix

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.util.Log

import com.easefun.polyv.cloudclass.config.PolyvLiveSDKClient
import com.easefun.polyv.cloudclassdemo.login.LiveLoginActivity
import com.easefun.polyv.cloudclassdemo.login.PolyvCloudClassLoginActivity

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class FlutterLivePlugin: MethodChannel.MethodCallHandler{


  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android "+ Build.VERSION.RELEASE)
    }else if(call.method == "openLive"){
      // Any argument missing from the call is stored as null, replacing the value from an earlier
      // openLive.
      appId     = call.argument<String>("appId")
      appSecret =call.argument<String>("appSecret")
      userId    =call.argument<String>("userId")
      channelId = call.argument<String>("channelId")
      viewerId  = call.argument<String>("viewerId")
      viewerName= call.argument<String>("viewerName")
      token     = call.argument<String>("token")
      classId   = call.argument<Int>("classId")
      lessonId  = call.argument<Int>("lessonId")
      studentId = call.argument<Int>("studentId")
      endTime   = call.argument<Long>("endTime")
      env       =call.argument<Int>("env")

      // The secret and token are masked in the log; all other values are printed as given.
      Log.d("onMethodCall-openLive","appId=$appId appSecret=*** userId=$userId\n"+
        " channelId=$channelId viewerId=$viewerId viewerName=$viewerName\n"+
        "token=*** classId=$classId lessonId=$lessonId studentId=$studentId endTime=$endTime env=$env")
        // All fields are set before the screen is started, and success is sent once the start is
        // requested, not when the screen closes.
        activity.startActivity(Intent(activity, LiveLoginActivity::class.java))
        result.success(null)
    }else if(call.method == "initClient"){
      // 初始化保利威视SDK context，设置httpdns开关
      PolyvLiveSDKClient.getInstance().initContext(activity.application)
      // Passing false turns HttpDns off.
      PolyvLiveSDKClient.getInstance().enableHttpDns(false)
      result.success(null)
    }else if(call.method == "openLogin"){
      activity.startActivity(Intent(activity, PolyvCloudClassLoginActivity::class.java))
      result.success(null)
    } else {
      // Any other method name is reported back to Dart as not implemented.
      result.notImplemented()
    }
  }
  companion object {

    var appId     :String?=null
    var appSecret :String? =null
    var userId    :String? =null
    var channelId :String? =null
    var viewerId  :String? =null
    var viewerName:String? =null
    var token     :String? =null
    var classId   :Int? =null
    var lessonId  :Int? =null
    var studentId :Int? =null
    var endTime   :Long? =null
    var env       :Int? =null
    /**
     * Reading this before registerWith has run throws UninitializedPropertyAccessException.
     */
    lateinit var activity: Activity

    @JvmStatic
    fun registerWith(registrar: PluginRegistry.Registrar) {
      // The Dart side must use this same channel name.
      val channel = MethodChannel(registrar.messenger(), "pelrenix")
      channel.setMethodCallHandler(FlutterLivePlugin())
      activity= registrar.activity()
    }
  }

}
