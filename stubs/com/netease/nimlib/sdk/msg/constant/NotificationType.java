// Stand-in for the IM SDK's notification type enum.
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    UpdateTeam
}
