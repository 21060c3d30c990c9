// Part of the gateway's server stand-in: picture uploads (msf.common.upload). The request's imgStr
// is the picture in Base64 (line breaks allowed). State: "uploads": {"maxBytes": the largest
// picture taken, "files": [{"url", "imgStr"}]}. Each accepted picture is kept there and answered
// with its URL, <gateway>/upload/<n>.jpg, as the reply's "object". An empty imgStr, one that is
// not Base64 or not a JPEG or PNG picture, and a picture over maxBytes are refused with data
// {"errorCode", "errorMessage"}, which the app shows. serve answers GET <gateway>/upload/<n>.jpg
// with the kept picture (404 for none).
package gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

public class UploadApis implements ApiGroup {

    @Override
    public void register(GatewayServer server) {
        server.register("msf.common.upload", GatewayServer.errorData((params, state) -> {
            String imgStr = params.path("imgStr").asText("");
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(imgStr);
            } catch (IllegalArgumentException e) {
                bytes = new byte[0];
            }
            ObjectNode uploads = state.withObjectProperty("uploads");
            if (!isPicture(bytes)) {
                throw new ApiException("FAIL_BIZ_NOT_PICTURE", "上传的不是图片");
            }
            if (bytes.length > uploads.path("maxBytes").asLong(Long.MAX_VALUE)) {
                throw new ApiException("FAIL_BIZ_PICTURE_TOO_LARGE", "图片太大，请重新选择");
            }
            ArrayNode files = uploads.withArrayProperty("files");
            String url = server.url() + "/upload/" + (files.size() + 1) + ".jpg";
            files.addObject().put("url", url).put("imgStr", imgStr);
            ObjectNode data = GatewayServer.MAPPER.createObjectNode();
            data.put("object", url);
            return data;
        }));
    }

    /** Sends the kept picture whose URL ends with the request's path. */
    public static void serve(ObjectNode state, HttpExchange exchange) throws IOException {
        byte[] body = null;
        synchronized (state) {
            for (JsonNode file : state.path("uploads").path("files")) {
                if (file.path("url").asText().endsWith(exchange.getRequestURI().getPath())) {
                    body = Base64.getMimeDecoder().decode(file.path("imgStr").asText());
                }
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", body[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static boolean isPicture(byte[] b) {
        boolean jpeg = b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff;
        boolean png = b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        return jpeg || png;
    }
}
