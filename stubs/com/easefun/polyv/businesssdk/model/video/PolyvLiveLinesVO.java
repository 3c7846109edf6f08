// Stand-in for the player SDK's live line model (com.easefun.polyv): used only as a list element type.
package com.easefun.polyv.businesssdk.model.video;

public class PolyvLiveLinesVO {
}
