// Part of the gateway's server stand-in: the host of the app's update package. GET
// /download/<name> answers with the bytes of the file <name> in the state's "downloads":
// {"<name>": {"base64": the file's bytes, "refused": bool}}; 404 for a name it doesn't hold, 403
// for a file the data refuses. The config's downloadUrl "/download/<name>" points here.
package gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

public final class DownloadApis {

    public static final String PATH = "/download/";

    private DownloadApis() {
    }

    static void serve(HttpExchange exchange, ObjectNode state) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        int status;
        byte[] body = new byte[0];
        synchronized (state) {
            JsonNode file = state.path("downloads").get(name);
            if (file == null || !"GET".equals(exchange.getRequestMethod())) {
                status = 404;
            } else if (file.path("refused").asBoolean()) {
                status = 403;
            } else {
                status = 200;
                body = Base64.getDecoder().decode(file.path("base64").asText(""));
            }
        }
        System.out.println("[gateway] GET " + PATH + name + " -> " + status);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
