/*
 * Keeps one process-wide copy of the console's httpd status in volatile fields, so a write on one
 * thread is seen by readers on others. A run of several setter calls is not atomic, though, so a
 * reader may see some fields from one packet and some from the next. Of all the fields, only the
 * status word is read, through isActive.
 */
package com.ralverio.companionutil;

/**
 * The console's second-screen (httpd) status, as its httpd status packets report it.
 */
final class CompanionUtilStoreHttpdStatus {
    /**
     * Created eagerly when the class loads.
     */
    private static final CompanionUtilStoreHttpdStatus INSTANCE = new CompanionUtilStoreHttpdStatus();
    private volatile int status;
    private volatile int port;
    private volatile int orientation;
    private volatile boolean supportHostInformation;
    private volatile int language;
    private volatile int dateFormat;
    private volatile int timeFormat;
    private volatile int timeZone;
    private volatile int summertime;
    private volatile boolean supportZoom;

    static CompanionUtilStoreHttpdStatus getInstance() {
        return INSTANCE;
    }

    void setStatus(int status) {
        this.status = status;
    }

    void setPort(int port) {
        this.port = port;
    }

    void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    void setSupportHostInformation(boolean supportHostInformation) {
        this.supportHostInformation = supportHostInformation;
    }

    void setLanguage(int language) {
        this.language = language;
    }

    void setDateFormat(int dateFormat) {
        this.dateFormat = dateFormat;
    }

    void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    void setSummertime(int summertime) {
        this.summertime = summertime;
    }

    void setSupportZoom(boolean supportZoom) {
        this.supportZoom = supportZoom;
    }

    /**
     * Only the status word is reset, which turns isActive false; port, orientation and the rest
     * keep their last values until new packets set them.
     */
    void clear() {
        status = 0;
    }

    /**
     * Any non-zero status counts as active.
     */
    boolean isActive() {
        return status != 0;
    }
}
