// Stand-in for the RTC SDK's room settings: the fields the callers set.
package com.baidu.rtc;

public class RtcParameterSettings {
    public String VideoResolution = "640*480";
    public int VideoFps = 15;
    public boolean AutoSubScribe = true;
    public boolean AutoPublish = true;

    public static RtcParameterSettings getDefaultSettings() {
        return new RtcParameterSettings();
    }

    public enum RtcParamSettingType {
        RTC_PARAM_SETTINGS_ALL
    }
}
