/*
 * Checks RPCRequest against an in-process HttpServer bound to the loopback address. The /echo
 * handler copies the request's method, headers and body into static fields that the tests then
 * assert on; /moved answers 302 and /fail answers 500. The post helper sets RPCRequest's static
 * fields in a fixed order (url, init, headers, data, a 5000 timeout) and returns what execute
 * returns, so every call replaces the previous request's state.
 */
package gig.giftplanetclient.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RPCRequestTest {
    private static HttpServer server;
    private static String base;
    private static String method;
    private static Headers headers;
    private static String body;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick any free port, so base can only be built after start, from
        // the bound address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            method = exchange.getRequestMethod();
            headers = exchange.getRequestHeaders();
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[1024];
            // Reads until -1 so that a body longer than the 1024-byte buffer is still captured in
            // full.
            for (int read; (read = in.read(buffer)) != -1; ) {
                received.write(buffer, 0, read);
            }
            body = new String(received.toByteArray(), StandardCharsets.UTF_8);
            byte[] reply = "pong".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-reply", "yes");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.createContext("/moved", exchange -> {
            // The test expects post to return 302 here, so this redirect to /echo must be reported
            // rather than followed.
            exchange.getResponseHeaders().add("Location", base + "/echo");
            // A length of -1 sends the reply with no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/fail", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static int post(String url, String data, String... header) {
        RPCRequest.url = url;
        RPCRequest.init();
        RPCRequest.requestHeader = header;
        RPCRequest.postData = data.getBytes(StandardCharsets.UTF_8);
        RPCRequest.timeout = 5000;
        return RPCRequest.execute();
    }

    @Test
    public void postsRequestAndReadsReply() {
        // "X-Skipped" has no tab separating a name from a value, and the check on headers below
        // expects such an entry not to be sent.
        assertEquals(200, post(base + "/echo", "ping", "X-Player\t42", "X-Game\tplanet", "X-Skipped"));
        assertEquals(200, RPCRequest.status);
        assertEquals("POST", method);
        assertEquals("42", headers.getFirst("X-Player"));
        assertEquals("planet", headers.getFirst("X-Game"));
        assertNull(headers.getFirst("X-Skipped"));
        assertEquals("ping", body);
        assertEquals("pong", new String(RPCRequest.responseBody, StandardCharsets.UTF_8));
        List<String> reply = Arrays.asList(RPCRequest.responseHeader);
        assertTrue(reply.toString(), reply.contains("X-reply\tyes"));
        // The status line is expected among the response headers as an entry whose name is null,
        // joined to its value with a tab.
        assertTrue(reply.toString(), reply.contains("null\tHTTP/1.1 200 OK"));

        assertEquals(302, post(base + "/moved", ""));
    }

    @Test
    public void reportsFailedRequest() throws IOException {
        // The space in the host makes the URL unparsable; this is expected to give 600, with
        // message naming URISyntaxException.
        assertEquals(600, post("http://bad host/", ""));
        assertTrue(RPCRequest.message.contains("java.net.URISyntaxException"));
        assertEquals(690, post("file:///tmp/none", ""));
        int closedPort;
        // Binding and then closing a socket leaves a port with no listener, so the connection
        // attempt below is expected to fail with 605.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(605, post("http://127.0.0.1:" + closedPort + "/", ""));
        // A 500 reply is expected to be reported as 607 with an empty responseBody rather than
        // null.
        assertEquals(607, post(base + "/fail", ""));
        assertEquals(0, RPCRequest.responseBody.length);
    }
}
