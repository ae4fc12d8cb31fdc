package ubisoft.mobile;

/**
 * Methods an HTTPRequest can send. MULTIPART_POST is taken whenever a file is added.
 */
public enum HTTPMethod
{
    GET,
    POST,
    MULTIPART_POST,
    HEAD
}
