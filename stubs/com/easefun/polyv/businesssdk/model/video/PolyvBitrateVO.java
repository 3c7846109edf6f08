// Stand-in for the player SDK's bitrate model (com.easefun.polyv): only what com.page.LiveController reads.
package com.easefun.polyv.businesssdk.model.video;

import java.util.List;

/**
 * The definitions a stream offers, lowest first.
 */
public class PolyvBitrateVO {
    private List<PolyvDefinitionVO> definitions;

    public PolyvBitrateVO(List<PolyvDefinitionVO> definitions) {
        this.definitions = definitions;
    }

    public List<PolyvDefinitionVO> getDefinitions() {
        return definitions;
    }
}
