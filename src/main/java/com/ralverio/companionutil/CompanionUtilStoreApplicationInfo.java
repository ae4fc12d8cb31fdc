package com.ralverio.companionutil;

/**
 * The app's details that the login sends to the console: an info word (its bit 4 picks the
 * account id), the app's name, the OS version, "MANUFACTURER/MODEL", the package and its version.
 */
final class CompanionUtilStoreApplicationInfo {
    private static final CompanionUtilStoreApplicationInfo INSTANCE = new CompanionUtilStoreApplicationInfo();
    private volatile int info;
    private volatile String name;
    private volatile String osVersion;
    private volatile String modelName;
    private volatile String packageName;
    private volatile String appVersion;

    static CompanionUtilStoreApplicationInfo getInstance() {
        return INSTANCE;
    }

    void clear() {
        info = 0;
        name = null;
        osVersion = null;
        modelName = null;
        packageName = null;
        appVersion = null;
    }

    int getInfo() {
        return info;
    }

    void setInfo(int info) {
        this.info = info;
    }

    String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    String getOsVersion() {
        return osVersion;
    }

    void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    String getModelName() {
        return modelName;
    }

    void setModelName(String modelName) {
        this.modelName = modelName;
    }

    String getPackageName() {
        return packageName;
    }

    void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    String getAppVersion() {
        return appVersion;
    }

    void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
