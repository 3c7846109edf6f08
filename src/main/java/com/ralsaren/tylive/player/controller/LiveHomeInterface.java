package com.ralsaren.tylive.player.controller;

/**
 * Implemented by the host Activity. Controllers call it only when their context implements it. If
 * permissionsDialog returns false, the hand-up is cancelled.
 */
public interface LiveHomeInterface {

    /**
     * live home on chat openOrClose
     */
    void chatOpenOrClose();

    /**
     * live home permission check before hand up
     */
    boolean permissionsDialog();


    /**
     * live home show Lian Mai
     */
    void lianMaiLoading();


    /**
     * live home hide Lian Mai
     */
    void lianMaiHide();

    /**
     * live home hang up
     */
    void hangUp();


}
