// Stand-in for the game's back-end server, which is a host program and is not rebuilt here. It
// listens on 127.0.0.1 at PORT and answers every request with 200, the request's body as its body,
// and each request header whose name starts with "X-" sent back with its value.
// Run with Java's single-file launch: java stubs/BackEnd.java PORT
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

public class BackEnd {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                if (header.getKey().startsWith("X-")) {
                    exchange.getResponseHeaders().put(header.getKey(), header.getValue());
                }
            }
            // A length of -1 tells the server there is no body; 0 would mean a chunked one.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("BackEnd stand-in listening on http://127.0.0.1:" + args[0] + "/");
    }
}
