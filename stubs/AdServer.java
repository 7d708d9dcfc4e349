// A stand-in for the ad server, which can't be had here. It answers every GET or POST from what the
// request asks: each query parameter comes back as a response header of that name, but for "status",
// the HTTP status (200 when absent), and "body", the body; without "body", a POST's own body comes back.
// Run: java stubs/AdServer.java PORT
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class AdServer {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            int status = 200;
            String query = exchange.getRequestURI().getRawQuery();
            for (String parameter : query == null ? new String[0] : query.split("&")) {
                String[] nameValue = parameter.split("=", 2);
                String name = URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8);
                String value = nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "";
                if (name.equals("status")) {
                    status = Integer.parseInt(value);
                } else if (name.equals("body")) {
                    body = value.getBytes(StandardCharsets.UTF_8);
                } else {
                    exchange.getResponseHeaders().add(name, value);
                }
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Ad server stand-in on http://127.0.0.1:" + args[0] + "/");
    }
}
