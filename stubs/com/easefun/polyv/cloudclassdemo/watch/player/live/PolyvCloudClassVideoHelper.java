// Stand-in for the demo module's player helper (com.easefun.polyv): used only as a type by
// com.page.LiveController.
package com.easefun.polyv.cloudclassdemo.watch.player.live;

public class PolyvCloudClassVideoHelper {
}
