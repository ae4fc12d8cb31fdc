package ubisoft.mobile;

import java.util.Hashtable;

/**
 * What the server answered: status code and message, the body (null when empty) and the headers,
 * repeated values joined with "; ".
 */
public class HTTPResponse
{
    public int httpcode;
    public String httpmsg;
    public byte[] content;
    public Hashtable<String, String> header;
}
