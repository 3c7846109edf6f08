// Stand-in for the player SDK's class-room controller interface (com.easefun.polyv): the methods
// com.page.LiveController overrides that belong to the class room (sub view, mic line).
package com.easefun.polyv.cloudclass.video.api;

public interface IPolyvCloudClassController {
    void updateControllerWithCloseSubView();

    void showMicPhoneLine(int lineStatus);

    boolean isPPTSubView();

    void updatePPTShowStatus(boolean showStatus);
}
