/*
 * Tests HTTPRequest against a local HttpServer that each test gets fresh on a free loopback port.
 * The handler stores the method, URI, Content-type and body of the last request in `received`. It
 * answers 404 for paths ending in "missing" and echoes the request body for paths ending in
 * "back". Every reply carries two X-Seen header values. Each test reads its outcome in one of
 * three ways: by joining the thread that start() returns, by polling the result field, or through
 * a callback.
 */
package ubisoft.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HTTPRequestTest {
    private HttpServer server;
    private String url;
    /**
     * An AtomicReference because the server's handler thread writes it and the test thread reads
     * it.
     */
    private final AtomicReference<String> received = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // The toolkit is initialized with a Robolectric activity before the server starts; the
        // multipart test later lists the toolkit's temp directory.
        UbimobileToolkit.init(Robolectric.buildActivity(UnityPlayerActivity.class).get());
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] sent = exchange.getRequestBody().readAllBytes();
            // ISO-8859-1 maps each byte to exactly one char, so raw bytes can be compared as
            // strings. UTF-8 text and the 0x89 byte of the PNG header both survive this way.
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-type") + "\n"
                    + new String(sent, StandardCharsets.ISO_8859_1);
            received.set(request);
            byte[] body = exchange.getRequestURI().getPath().endsWith("back") ? sent : "answer".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Seen", "a");
            exchange.getResponseHeaders().add("X-Seen", "b");
            int code = exchange.getRequestURI().getPath().endsWith("missing") ? 404 : 200;
            // A length of -1 tells the server that no body follows, as a HEAD reply requires.
            exchange.sendResponseHeaders(code, exchange.getRequestMethod().equals("HEAD") ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!exchange.getRequestMethod().equals("HEAD")) {
                    out.write(body);
                }
            }
        });
        server.start();
        // Tests add "/back" or "/missing" to this URL to choose the echo or the 404 reply.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void getAppendsParametersAndIsReadByJoiningTheThread() throws Exception {
        HTTPRequest request = new HTTPRequest(url, 5);
        request.addParameter("q", "a b");
        request.start().join();
        assertEquals(HTTPResult.OK, request.result);
        assertEquals(200, request.response.httpcode);
        assertEquals("answer", new String(request.response.content, StandardCharsets.UTF_8));
        // Repeated headers are joined; the order is the connection's.
        assertEquals(Set.of("a", "b"), Set.of(request.response.header.get("X-seen").split("; ")));
        // The space in the parameter value must arrive as %20, not as '+'.
        assertTrue(received.get().startsWith("GET /echo?q=a%20b "));
    }

    @Test
    public void headIsReadByPollingResult() throws Exception {
        HTTPRequest request = new HTTPRequest(url);
        request.setMethod(HTTPMethod.HEAD);
        request.start();
        // Without a join, the test waits up to five seconds for result to leave PENDING.
        long deadline = System.currentTimeMillis() + 5000;
        while (request.result == HTTPResult.PENDING && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(HTTPResult.OK, request.result);
        // A HEAD reply has no body, so content is null rather than an empty array.
        assertNull(request.response.content);
        assertTrue(received.get().startsWith("HEAD /echo "));
    }

    @Test
    public void postSendsParametersOrBody() throws Exception {
        HTTPRequest form = new HTTPRequest(url);
        form.setMethod(HTTPMethod.POST);
        form.addParameter("score", "1200");
        form.start().join();
        assertEquals(HTTPResult.OK, form.result);
        // Without a body, POST sends its parameters as form pairs in the request body.
        assertTrue(received.get().endsWith("\nscore=1200"));

        HTTPRequest body = new HTTPRequest(url);
        body.setMethod(HTTPMethod.POST);
        // When a body is set, the parameters are not sent; the assertion checks that the body
        // alone ends the request.
        body.addParameter("ignored", "1");
        body.setBody("{\"score\":1200}");
        body.start().join();
        assertTrue(received.get().endsWith("\n{\"score\":1200}"));

        // The server sees these UTF-8 bytes as ISO-8859-1 chars, and the echo must return the same
        // bytes unchanged.
        byte[] text = "Œuvre ✓".getBytes(StandardCharsets.UTF_8);
        HTTPRequest echo = new HTTPRequest(url + "/back");
        echo.setMethod(HTTPMethod.POST);
        echo.setBody("Œuvre ✓");
        echo.start().join();
        assertTrue(received.get().endsWith("\n" + new String(text, StandardCharsets.ISO_8859_1)));
        assertArrayEquals(text, echo.response.content);
    }

    @Test
    public void fileMakesAMultipartPostAndTheCallbackGetsTheResponse() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<HTTPResult> result = new AtomicReference<>();
        AtomicReference<HTTPResponse> response = new AtomicReference<>();
        HTTPRequest request = new HTTPRequest(url, 5, (r, answer) -> {
            result.set(r);
            response.set(answer);
            done.countDown();
        });
        request.addParameter("user", "42");
        request.addFile("photo", "photo.png", photo.getPath());
        Thread worker = request.start();
        // The latch proves the callback ran. The join then makes sure the worker has finished
        // before its staged file is checked.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        worker.join();
        assertEquals(HTTPResult.OK, result.get());
        assertArrayEquals("answer".getBytes(StandardCharsets.UTF_8), response.get().content);
        String sent = received.get();
        assertTrue(sent.startsWith("POST /echo multipart/form-data; boundary=\"AaB03x\""));
        assertTrue(sent.contains("name=\"user\"\r\n\r\n42\r\n"));
        assertTrue(sent.contains("name=\"photo\"; filename=\"photo.png\"\r\n"));
        // The byte 0x89 decodes as U+0089 under ISO-8859-1, followed by the closing boundary.
        assertTrue(sent.contains("\r\n\r\n\u0089PNG\r\n--AaB03x--\r\n"));
        // When a callback is given, the outcome goes only to the callback and the result field
        // stays null.
        assertNull(request.result);
        // The staged body is deleted once sent.
        assertArrayEquals(new String[0], new File(UbimobileToolkit.getTempDirectory()).list());
    }

    @Test
    public void errorStatusKeepsItsBody() throws Exception {
        HTTPRequest request = new HTTPRequest(url + "/missing");
        request.start().join();
        // An HTTP error status still counts as a completed request; the status and the body are
        // kept in the response.
        assertEquals(HTTPResult.OK, request.result);
        assertEquals(404, request.response.httpcode);
        assertEquals("answer", new String(request.response.content, StandardCharsets.UTF_8));
    }

    @Test
    public void refusedConnectionAndUnknownHostGiveTheirResults() throws Exception {
        int closedPort;
        // The port is bound and then released, so nothing is listening on it when the request
        // connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        HTTPRequest refused = new HTTPRequest("http://127.0.0.1:" + closedPort + "/echo", 5);
        refused.setMethod(HTTPMethod.POST);
        refused.setBody("x");
        refused.start().join();
        assertEquals(HTTPResult.NO_CONNECTION, refused.result);

        // Names under the reserved .invalid top-level domain never resolve.
        HTTPRequest unknown = new HTTPRequest("http://no-such-host.invalid/echo", 5);
        unknown.start().join();
        assertEquals(HTTPResult.HOST_NOT_FOUND, unknown.result);
        assertNull(unknown.response);
    }
}
