// Stand-in for the host platform: the shared key/value cache.
package kd.bos.cache;

import kd.bos.host.HostState;

public final class DistributeSessionlessCache {
    private DistributeSessionlessCache() {
    }

    public static String get(String key) {
        return HostState.CACHE.get(key);
    }
}
