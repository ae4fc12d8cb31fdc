package com.ralverio.companionutil;

import java.util.HashMap;
import java.util.Map;

/**
 * The base URL of each web API service, once it has been looked up.
 */
class CompanionUtilStoreBaseUrl {
    private static final CompanionUtilStoreBaseUrl INSTANCE = new CompanionUtilStoreBaseUrl();

    private final Map<String, String> mCache = new HashMap<String, String>();

    static CompanionUtilStoreBaseUrl getInstance() {
        return INSTANCE;
    }

    synchronized void clear() {
        mCache.clear();
    }

    synchronized String getCache(String serviceName) {
        return mCache.get(serviceName);
    }

    synchronized void setCache(String serviceName, String baseUrl) {
        mCache.put(serviceName, baseUrl);
    }
}
