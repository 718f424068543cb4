// Stand-in, not the real servers: it answers for the status platform (/eztrq/trq/...) and for the
// customer-service sign-in server (/rs/user/userLogin/...), which cannot be had here, so that
// newApplyUtils can be run on this machine. JDK only: java stubs/StubServer.java [port]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StubServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("StubServer (stand-in) on http://127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (post && path.matches("/eztrq/trq/(sqxx|tkbl|ystq|dbjg)")) {
            // The status platform: print the report as received and echo it back.
            System.out.println(path + " " + body);
            reply(exchange, 200, body);
        } else if (post && path.startsWith("/rs/user/userLogin/")) {
            // A plain sign-in stand-in: the credential is never decoded, checked or printed.
            String system = path.substring("/rs/user/userLogin/".length());
            reply(exchange, 200, "{\"system\":\"" + system.replace("\\", "\\\\").replace("\"", "\\\"")
                    + "\",\"credentialLength\":" + body.length() + "}");
        } else {
            reply(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
