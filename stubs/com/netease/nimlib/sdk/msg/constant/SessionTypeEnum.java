// Stand-in for the IM SDK's session type enum.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    Team
}
