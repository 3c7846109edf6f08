/*
 * Lists the preset picture messages. Each name string, such as "pic_zan", is what ChatFragment
 * passes to yunxinIm.sendPic; unknown carries index -1.
 */
package com.ralsaren.tylive.im;

/**
 * 自定义消息类型
 */
enum CustomMsg {
    unknown("unknown", -1),
    flower("pic_flower", 0),
    pic111("pic_111", 1),
    pic666("pic_666", 2),
    pic999("pic_999", 3),
    heart("pic_heart", 4),
    smile("pic_smile", 5),
    zan("pic_zan", 6);
    public String name;
    public int    index;

    CustomMsg(String name, int index) {
        this.name = name;
        this.index = index;
    }
}
