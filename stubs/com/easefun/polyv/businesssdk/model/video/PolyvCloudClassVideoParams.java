// Stand-in for the player SDK's play parameters (com.easefun.polyv): what com.page.LiveActivity builds.
package com.easefun.polyv.businesssdk.model.video;

import java.util.HashMap;
import java.util.Map;

/**
 * The channel to play, for which user and viewer, plus named options.
 */
public class PolyvCloudClassVideoParams {
    private final String channelId;
    private final String userId;
    private final String viewerId;
    private final Map<String, Object> options = new HashMap<>();

    public PolyvCloudClassVideoParams(String channelId, String userId, String viewerId) {
        this.channelId = channelId;
        this.userId = userId;
        this.viewerId = viewerId;
    }

    /** Sets an option and returns these params, so calls can be chained. */
    public PolyvCloudClassVideoParams buildOptions(String key, Object value) {
        options.put(key, value);
        return this;
    }

    public String getChannelId() {
        return channelId;
    }
}
