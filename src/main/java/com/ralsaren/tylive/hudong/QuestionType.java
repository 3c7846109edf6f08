/*
 * Lists the four kinds of quiz question, each with a display label in value.
 */
package com.ralsaren.tylive.hudong;

public enum QuestionType {
    singleChoose("单选题"),
    moreChoose("多选题"),
    judge("判断题"),
    noLimit("不定向");

    public String value;

    QuestionType(String value) {
        this.value = value;
    }
}
