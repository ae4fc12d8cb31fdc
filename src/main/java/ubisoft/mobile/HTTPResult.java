package ubisoft.mobile;

/**
 * Outcome of an HTTPRequest: PENDING while its worker runs, then OK or the kind of failure.
 */
public enum HTTPResult
{
    PENDING,
    OK,
    UNKNOW_ERROR,
    TIMEOUT,
    HOST_NOT_FOUND,
    NO_CONNECTION,
    SECURITY_ERROR
}
