package ubisoft.mobile;

/**
 * Receives an HTTPRequest's outcome on the request's worker thread. response is null unless the
 * server answered.
 */
public interface HTTPCallback
{
    void callback(HTTPResult result, HTTPResponse response);
}
