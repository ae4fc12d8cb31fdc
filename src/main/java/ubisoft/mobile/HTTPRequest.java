/*
 * Builds one HTTP request through setters and runs it on its own thread when start() is called.
 * The worker, _threadFn, turns parameters into a query string for GET and HEAD, a form-encoded
 * body for POST, or a multipart temp file when files were added. It then configures an
 * HttpURLConnection through the _native_* helpers, each of which reports failure by a return value
 * instead of throwing. _native_start reads the status, the body and the headers into response. The
 * worker ends by calling _setResult, which stores the outcome and, if a callback is set, invokes
 * it and then clears the object.
 */
package ubisoft.mobile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class HTTPRequest
{
    String url = null;
    HTTPMethod method;
    /**
     * Holds milliseconds once setTimeOut has run; every constructor calls setTimeOut, so this
     * initializer is always replaced.
     */
    int timeout = 30;
    /**
     * Created lazily by addHeader; a null map means no caller headers, and the default User-Agent
     * is added in that case.
     */
    Hashtable<String, String> header = null;
    /**
     * Depending on the method, these become a URL query (GET/HEAD), a form-encoded body (POST) or
     * multipart fields; they are ignored for a POST that also has an explicit body.
     */
    Hashtable<String, String> parameter = null;
    /**
     * Maps the server field name to a pair {fileName, filePath}; any entry forces the request into
     * MULTIPART_POST when it runs.
     */
    Hashtable<String, String[]> file = null;
    /**
     * When set, replaces any generated body: a POST body built from parameters or a multipart temp
     * file is dropped in favour of this string.
     */
    String body = null;

    HTTPCallback callback = null;

    HttpURLConnection urlConnection;
    /**
     * Written by the worker thread and read by other threads, hence volatile; it is PENDING from
     * start() until _setResult runs, and it is cleared to null again when a callback is set.
     */
    public volatile HTTPResult result;
    /**
     * Filled in by _native_start; stays null on every failure path, so callbacks can receive null
     * for error results.
     */
    public HTTPResponse response;

    public HTTPRequest()
    {
        setMethod(HTTPMethod.GET);
        setTimeOut(30);
    }

    public HTTPRequest(String url)
    {
        setURL(url);
        setMethod(HTTPMethod.GET);
        setTimeOut(30);
    }

    public HTTPRequest(String url, int timeout_sec)
    {
        setURL(url);
        setMethod(HTTPMethod.GET);
        setTimeOut(timeout_sec);
    }

    public HTTPRequest(String url, int timeout_sec, HTTPCallback callback)
    {
        setURL(url);
        setMethod(HTTPMethod.GET);
        setTimeOut(timeout_sec);
        setCallback(callback);
    }

    public HTTPRequest(String url, HTTPCallback callback)
    {
        setURL(url);
        setMethod(HTTPMethod.GET);
        setTimeOut(30);
        setCallback(callback);
    }

    public HTTPRequest(HTTPCallback callback)
    {
        setMethod(HTTPMethod.GET);
        setTimeOut(30);
        setCallback(callback);
    }

    /**
     * Also called directly by _setResult once the callback has returned, so after a callback
     * neither result nor response can be read from this object.
     */
    protected void finalize()
    {
        url = null;
        method = null;
        if (header != null)
            header.clear();
        header = null;
        if (parameter != null)
            parameter.clear();
        parameter = null;
        if (file != null)
            file.clear();
        file = null;
        body = null;
        callback = null;
        urlConnection = null;
        result = null;
        response = null;
        try {
            super.finalize();
        } catch(Throwable ignore) { }
    }

    public void setCallback(HTTPCallback callback)
    {
        this.callback = callback;
    }

    public void setURL(String url)
    {
        this.url = url;
    }

    public void setMethod(HTTPMethod method)
    {
        this.method = method;
    }

    public void setTimeOut(int timeout_sec)
    {
        // Converts seconds to milliseconds, e.g. 30 becomes 30000, which is used for both the
        // connect timeout and the read timeout.
        this.timeout = timeout_sec * 1000;
    }

    public void addHeader(String key, String value)
    {
        if (header == null)
            header = new Hashtable<String, String>();
        // A repeated key replaces the previous value; Hashtable rejects null keys and values with
        // a NullPointerException.
        header.put(key, value);
    }

    public void addParameter(String key, String value)
    {
        if (parameter == null)
            parameter = new Hashtable<String, String>();
        parameter.put(key, value);
    }

    public void setBody(String body)
    {
        this.body = body;
    }

    //file upload
    public void addFile(String keyInServer, String fileName, String filePath)
    {
        if (file == null)
            file = new Hashtable<String, String[]>();
        // Stored as {display name sent in the filename attribute, local path read at send time};
        // the file is not opened until the request runs.
        String[] properties = {fileName, filePath};
        file.put(keyInServer, properties);
    }

    public Thread start()
    {
        // Set before the thread starts, so a caller polling result right after start() sees
        // PENDING rather than a stale value.
        result = HTTPResult.PENDING;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run()
            {
                _threadFn();
            }
        });
        t.start();
        // The thread is returned so a caller can join it; the callback, if any, runs on this
        // thread.
        return t;
    }

    private void _setResult(HTTPResult result)
    {
        this.result = result;
        if (callback != null)
        {
            // Runs on the worker thread; finalize then clears all fields, including the result
            // just stored.
            callback.callback(result, response);
            finalize();
        }
    }

    private void _threadFn()
    {
        // Adding any file overrides whatever method was set, so a GET with files is sent as a
        // multipart POST.
        if (this.file != null && this.method != HTTPMethod.MULTIPART_POST)
            this.method = HTTPMethod.MULTIPART_POST;
        // Hashtable enumeration has no defined order, so the order of parameters in the URL is not
        // fixed; the counter only decides between '?' for the first pair and '&' after it.
        if ((this.method == HTTPMethod.GET || this.method == HTTPMethod.HEAD) && this.parameter != null)
        {
            try
            {
                StringBuilder    query  = new StringBuilder();
                Enumeration<String> keys   =  this.parameter.keys();
                int i         = 0;
                while(keys.hasMoreElements())
                {
                    query.append((i == 0) ? "?" : "&");
                    ++i;
                    String key = keys.nextElement();
                    query.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(this.parameter.get(key), "UTF-8"));
                }
                // URLEncoder turns spaces into '+'. Those become %20, so "a b" ends up as "a%20b",
                // and a '+' in the base URL is kept.
                this.url = this.url + query.toString().replaceAll("\\+", "%20");
            } catch (Exception e)
            {
                // Thrown only if encoding fails, which leaves the URL unchanged and reports a
                // generic error.
                _setResult(HTTPResult.UNKNOW_ERROR);
                return;
            }
        }

        // A malformed URL or a failure to open the connection both end here as UNKNOW_ERROR,
        // because _native_init turns its exceptions into null.
        HttpURLConnection conn = _native_init();
        if (conn == null)
        {
            _setResult(HTTPResult.UNKNOW_ERROR);
            return;
        }
        if (!_native_setTimeOut(conn, this.timeout))
        {
            _setResult(HTTPResult.UNKNOW_ERROR);
            return;
        }
        boolean userAgent = false;
        if (this.header != null)
        {
            Enumeration<String>  keys  = this.header.keys();
            while(keys.hasMoreElements())
            {
                String key = keys.nextElement();
                // The match is exact and case-sensitive; a caller header named exactly
                // "User-Agent" suppresses the toolkit default added below.
                if (key.equals("User-Agent"))
                    userAgent = true;
                if (!_native_setHeader(conn, key, this.header.get(key)))
                {
                    _setResult(HTTPResult.UNKNOW_ERROR);
                    return;
                }
            }
        }
        if (!userAgent)
        {
            if (!_native_setHeader(conn, "User-Agent", UbimobileToolkit.ubisoftUserAgent()))
            {
                _setResult(HTTPResult.UNKNOW_ERROR);
                return;
            }
        }

        // Only GET, POST, MULTIPART_POST and HEAD are mapped to a verb; any other method value,
        // including null, ends the request with UNKNOW_ERROR before any data is sent.
        if (this.method == HTTPMethod.GET)
        {
            if (!_native_setMethod(conn, "GET"))
            {
                _setResult(HTTPResult.UNKNOW_ERROR);
                return;
            }
        }
        else if (this.method == HTTPMethod.POST || this.method == HTTPMethod.MULTIPART_POST)
        {
            if (!_native_setMethod(conn, "POST"))
            {
                _setResult(HTTPResult.UNKNOW_ERROR);
                return;
            }
        }
        else if (this.method == HTTPMethod.HEAD)
        {
            if (!_native_setMethod(conn, "HEAD"))
            {
                _setResult(HTTPResult.UNKNOW_ERROR);
                return;
            }
        }
        else
        {
            _setResult(HTTPResult.UNKNOW_ERROR);
            return;
        }

        // This local body shadows the field; it is filled either from the form-encoded parameters
        // or from the field at the explicit-body check below.
        String tempfile = null;
        String body = null;
        long bodySize = 0;

        if (this.method == HTTPMethod.POST)
        {
            // A POST without parameters and without an explicit body sends no body at all.
            if (this.parameter != null)
            {
                StringBuilder    postBody = new StringBuilder();
                Enumeration<String> keys     = this.parameter.keys();
                int i         = 0;
                while(keys.hasMoreElements())
                {
                    if (i > 0)
                        postBody.append("&");
                    ++i;
                    String key = keys.nextElement();
                    try
                    {
                        postBody.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(this.parameter.get(key), "UTF-8"));
                    } catch (Exception e)
                    {
                        _setResult(HTTPResult.UNKNOW_ERROR);
                        return;
                    }
                }
                body = postBody.toString();
                // URLEncoder output is plain ASCII, so the character count equals the UTF-8 byte
                // count that _native_setBody writes, e.g. "a=b%26c" is 7 chars and 7 bytes.
                bodySize = body.length();
            }
        }
        else if (this.method == HTTPMethod.MULTIPART_POST)
        {
            FileOutputStream output = null;
            try
            {
                // The multipart body is staged in a temp file under a random name so its exact
                // length is known for Content-Length and fixed-length streaming. The file is
                // deleted once the request no longer needs it.
                tempfile = UbimobileToolkit.getTempDirectory() + "/" + Math.random();
                output = new FileOutputStream(tempfile);
                // The boundary written into every part below must be the same AaB03x token
                // declared in this header.
                if (!_native_setHeader(conn, "Content-type", "multipart/form-data; boundary=\"AaB03x\""))
                {
                    output.close();
                    new File(tempfile).delete();
                    _setResult(HTTPResult.UNKNOW_ERROR);
                    return;
                }
                //build parameter
                if (this.parameter != null)
                {
                    Enumeration<String> keys  = this.parameter.keys();
                    while(keys.hasMoreElements())
                    {
                        String key = keys.nextElement();
                        String value = this.parameter.get(key);
                        // Each part is the boundary line, a content-disposition header naming the
                        // field, a blank line, then the raw value; these getBytes calls use the
                        // platform default charset.
                        output.write("--AaB03x\r\n".getBytes());
                        output.write("content-disposition: form-data; name=\"".getBytes());
                        output.write(key.getBytes());
                        output.write("\"\r\n\r\n".getBytes());
                        output.write(value.getBytes());
                        output.write("\r\n".getBytes());
                    }
                }
                //file upload
                if (this.file != null)
                {
                    Enumeration<String> keys  = this.file.keys();
                    while(keys.hasMoreElements())
                    {
                        String key = keys.nextElement();
                        String[] properties = this.file.get(key);
                        output.write("--AaB03x\r\n".getBytes());
                        output.write("content-disposition: form-data; name=\"".getBytes());
                        output.write(key.getBytes());
                        output.write("\"; filename=\"".getBytes());
                        output.write(properties[0].getBytes());
                        output.write("\"\r\n".getBytes());
                        output.write("Content-Type: application/octet-stream\r\n".getBytes());
                        output.write("Content-Transfer-Encoding: binary\r\n\r\n".getBytes());

                        FileInputStream fileInput = new FileInputStream(properties[1]);
                        try
                        {
                            // The file is copied one byte at a time for as long as the stream
                            // reports bytes available.
                            while(fileInput.available() > 0)
                            {
                                output.write(fileInput.read());
                            }
                        } finally
                        {
                            fileInput.close();
                        }
                        output.write("\r\n".getBytes());
                    }
                }
                // The closing boundary, with its trailing "--", ends the multipart body.
                output.write("--AaB03x--\r\n".getBytes());
                output.close();
                // The size is taken from the finished file, so it counts exactly the bytes that
                // will be streamed.
                bodySize = new File(tempfile).length();
            } catch (Exception e)
            {
                // If the FileOutputStream could not be created, output is still null here; the
                // close attempt's exception is swallowed and the partial temp file is removed.
                try { output.close(); } catch (Exception ignore) { }
                if (tempfile != null)
                    new File(tempfile).delete();
                _setResult(HTTPResult.UNKNOW_ERROR);
                return;
            }
        }
        if (this.body != null)
        {
            // Explicit body wins: a temp file built for files or parameters is deleted unsent,
            // while the method stays as set above.
            body = this.body;
            if (tempfile != null)
                new File(tempfile).delete();
            // The body is sent as UTF-8, so its size is the length of that encoding.
            bodySize = body.getBytes(StandardCharsets.UTF_8).length;
        }

        // With neither a string body nor a temp file (e.g. GET or HEAD), the connection starts
        // with no output.
        if (body != null)
        {
            HTTPResult hr = _native_setBody(conn, body, bodySize);
            if (hr != HTTPResult.OK)
            {
                _setResult(hr);
                return;
            }
        }
        else if (tempfile != null)
        {
            // Content-Length is set explicitly only on the file path; the string path relies on
            // fixed-length streaming mode alone.
            if (!_native_setHeader(conn, "Content-Length", String.valueOf(bodySize)))
            {
                new File(tempfile).delete();
                _setResult(HTTPResult.UNKNOW_ERROR);
                return;
            }
            HTTPResult hr = _native_setBodyFromFile(conn, tempfile, bodySize);
            // The temp file is removed whether or not the upload succeeded, before the result is
            // checked.
            new File(tempfile).delete();
            if (hr != HTTPResult.OK)
            {
                _setResult(hr);
                return;
            }
        }

        // This is reached only when every setup step succeeded; _native_start itself always ends
        // with a call to _setResult.
        _native_start(conn);
    }

    private HttpURLConnection _native_init ()
    {
        try
        {
            URL url = new URL(this.url);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // setFollowRedirects is a static HttpURLConnection setting, so calling it through this
            // instance changes the default for every connection in the process.
            conn.setFollowRedirects(true);
            return conn;
        } catch (Exception e)
        {
            return null;
        }
    }

    private boolean _native_setTimeOut (URLConnection conn, int timeout_ms)
    {
        try
        {
            // The same millisecond value bounds both establishing the connection and each blocking
            // read.
            conn.setConnectTimeout(timeout_ms);
            conn.setReadTimeout(timeout_ms);
            return true;
        } catch (Exception e)
        {
            return false;
        }
    }

    private boolean _native_setHeader (URLConnection conn, String key, String value)
    {
        try
        {
            conn.setRequestProperty(key, value);
            return true;
        } catch (Exception e)
        {
            return false;
        }
    }

    private boolean _native_setMethod (HttpURLConnection conn, String value)
    {
        try
        {
            conn.setRequestMethod(value);
            return true;
        } catch (Exception e)
        {
            return false;
        }
    }

    private HTTPResult _native_setBody (HttpURLConnection conn, String body, long bodysize)
    {
        try
        {
            conn.setDoOutput(true);
            // The declared length must equal the bytes written, which is why callers pass the
            // UTF-8 size; the cast to int limits this path to bodies under 2 GB.
            conn.setFixedLengthStreamingMode((int)bodysize);
            // Opening the output stream is what connects, so DNS, timeout and connection failures
            // surface here and are mapped to specific results below.
            OutputStream output = conn.getOutputStream();
            DataOutputStream wr = new DataOutputStream (output);
            wr.write(body.getBytes(StandardCharsets.UTF_8));
            wr.flush();
            wr.close();
        } catch (SocketTimeoutException ste) {
            return HTTPResult.TIMEOUT;
        } catch (UnknownHostException uhe) {
            return HTTPResult.HOST_NOT_FOUND;
        } catch (ConnectException ce)
        {
            return HTTPResult.NO_CONNECTION;
        } catch (Exception e)
        {
            return HTTPResult.UNKNOW_ERROR;
        }
        return HTTPResult.OK;
    }

    private HTTPResult _native_setBodyFromFile(HttpURLConnection conn, String bodyPath, long bodysize)
    {
        try
        {
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode((int)bodysize);
            OutputStream output = conn.getOutputStream();
            DataOutputStream wr = new DataOutputStream(output);
            FileInputStream fileInput = new FileInputStream(bodyPath);
            try
            {
                // Exactly bodysize bytes are copied, matching the fixed length declared above.
                while(bodysize-- > 0)
                {
                    wr.write(fileInput.read());
                }
            } finally
            {
                fileInput.close();
            }
            wr.flush();
            wr.close();
        } catch (SocketTimeoutException ste) {
            return HTTPResult.TIMEOUT;
        } catch (UnknownHostException uhe) {
            return HTTPResult.HOST_NOT_FOUND;
        } catch (ConnectException ce)
        {
            return HTTPResult.NO_CONNECTION;
        } catch (Exception e)
        {
            return HTTPResult.UNKNOW_ERROR;
        }
        return HTTPResult.OK;
    }

    private void _native_start(HttpURLConnection conn)
    {
        response = new HTTPResponse();
        try
        {
            conn.connect();

            response.httpcode = conn.getResponseCode();
            response.httpmsg  = conn.getResponseMessage();

            InputStream bir = null;
            // For status codes of 400 and above, HttpURLConnection exposes the body through the
            // error stream instead of the input stream, so error pages are still captured in
            // content.
            if (response.httpcode >= 400)
            {
                bir = new BufferedInputStream(conn.getErrorStream());
            }
            else
            {
                bir = new BufferedInputStream(conn.getInputStream());
            }

            ByteArrayOutputStream output = new ByteArrayOutputStream();

            for (int c = bir.read(); c >= 0; c = bir.read())
            {
                output.write(c);
            }
            // An empty body is reported as null content rather than as a zero-length array.
            if (output.size() > 0)
                response.content = output.toByteArray();
            else
                response.content = null;

            Map<String, List<String>> headers = conn.getHeaderFields();
            for (Map.Entry<String, List<String>> e: headers.entrySet())
            {
                String key = e.getKey();
                // HttpURLConnection reports the status line under a null key; it is skipped so
                // only named headers are copied.
                if (key == null)
                    continue;
                StringBuilder valuesbuilder = new StringBuilder();
                List<String> values = e.getValue();
                for (int i = 0; i < values.size(); ++i)
                {
                    // Repeated headers are joined into one value, e.g. two Set-Cookie values "a=1"
                    // and "b=2" become "a=1; b=2".
                    if (i > 0)
                        valuesbuilder.append("; ");
                    valuesbuilder.append(values.get(i));
                }
                if (response.header == null)
                    response.header = new Hashtable<>();
                response.header.put(key, valuesbuilder.toString());
            }

        } catch (SecurityException se) {
            // Each specific exception discards the partial response and reports its own result;
            // the finally block still disconnects after _setResult returns.
            response = null;
            _setResult(HTTPResult.SECURITY_ERROR);
            return;
        } catch (UnknownHostException uhe) {
            response = null;
            _setResult(HTTPResult.HOST_NOT_FOUND);
            return;
        } catch (SocketTimeoutException ste) {
            response = null;
            _setResult(HTTPResult.TIMEOUT);
            return;
        } catch (ConnectException ce) {
            response = null;
            _setResult(HTTPResult.NO_CONNECTION);
            return;
        } catch (Exception e)
        {
            // Any other failure nulls response and falls through, so after the finally block it is
            // reported as UNKNOW_ERROR.
            e.printStackTrace();
            response = null;
        }
        finally {
            // Runs on every path out of the try, including the early returns in the catch blocks
            // above.
            conn.disconnect();
        }
        if (response == null)
        {
            _setResult(HTTPResult.UNKNOW_ERROR);
            return;
        }
        _setResult(HTTPResult.OK);
    }
}
