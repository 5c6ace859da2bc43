// Stand-in for the channel SDK's channel settings: this build has no channel configuration.
package com.quicksdk;

import java.util.HashMap;
import java.util.Map;

public class Extend {
    private static final Extend INSTANCE = new Extend();
    private final Map<String, String> extrasConfig = new HashMap<>();

    public static Extend getInstance() {
        return INSTANCE;
    }

    public String getExtrasConfig(String key) {
        return extrasConfig.getOrDefault(key, "");
    }

    public int getParentChannelType() {
        return 0; // no parent channel is configured
    }
}
