// Stand-in for the player SDK's definition model (com.easefun.polyv): the label LiveController shows.
package com.easefun.polyv.businesssdk.model.video;

public class PolyvDefinitionVO {
    /** Label of this definition, shown in the bitrate popup. */
    public String definition;

    public PolyvDefinitionVO(String definition) {
        this.definition = definition;
    }
}
