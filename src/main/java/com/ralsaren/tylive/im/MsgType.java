/*
 * Message kinds with a label and an index. ChatFragment uses mute's name as the local-extension
 * key that marks mute-change notifications.
 */
package com.ralsaren.tylive.im;

enum MsgType {
    mute("是否禁言", 101),
    text("text",102);
    public String name;
    int index;

    MsgType(String name, int index) {
        this.name = name;
        this.index = index;
    }
}
