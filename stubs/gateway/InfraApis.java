// Part of the gateway's server stand-in: the APIs of the bundled SDKs (security scan, config
// centre, remote log, push upstream, file upload, CDN files). State:
//   "mssdk":    {"viruses": [{"pkgName" | "md5", "virusName", "virusType", "virusLevel",
//                "virusDesc", "ctu", "genuinePkgName"}], "scans": [scan requests],
//                "uninstalls": [reports]} - an app is risky when a virus entry names its package
//                or its apk MD5;
//   "cdn":      {"<path>": content} - the files at those paths, whatever the host;
//   "wswitch":  {"token": {"value", "cacheTime"}, "groups": {"<group>": {"id", "version",
//                "status", "refer", "data": {key: value}}}, "receipts": [receipts]};
//   "tlog":     {"traceStatus": {...} (sent as is), "tasks": [commands, handed out in turn],
//                "replies": [the SDK's replies]};
//   "accs":     {"sent": [{"userId", "serviceId", "dataId", "data"}]};
//   "uploader": {"files": [{"url", "bizType", "fileName", "size"}]}.
package gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URL;
import java.util.Base64;

public class InfraApis implements ApiGroup {

    @Override
    public void register(GatewayServer server) {
        server.register("mtop.wlc.kgb.syncscan", (params, state) -> {
            JsonNode request = parse(params.path("data").asText(""));
            JsonNode apps = request.path("apps");
            if (!apps.isArray() || apps.size() == 0) {
                throw new ApiException("FAIL_BIZ_PARAM_ERROR", "no apps to scan");
            }
            ObjectNode mssdk = state.withObjectProperty("mssdk");
            mssdk.withArrayProperty("scans").add(request);
            ObjectNode data = GatewayServer.MAPPER.createObjectNode();
            ArrayNode results = data.putArray("results");
            for (JsonNode app : apps) {
                ObjectNode result = results.addObject();
                result.put("pkgName", app.path("pkgName").asText());
                JsonNode virus = findVirus(mssdk, app.path("pkgName").asText(), app.path("data").asText());
                result.put("virus", virus != null);
                if (virus != null) {
                    result.put("virusName", virus.path("virusName").asText());
                    result.put("virusType", virus.path("virusType").asInt());
                    result.put("virusLevel", virus.path("virusLevel").asInt());
                    result.put("virusDesc", virus.path("virusDesc").asText());
                    result.put("ctu", virus.path("ctu").asBoolean());
                    if (virus.has("genuinePkgName")) {
                        result.put("genuinePkgName", virus.path("genuinePkgName").asText());
                    }
                }
            }
            return data;
        });
        server.register("mtop.wlc.kgb.asyncscan", (params, state) -> {
            JsonNode apps = parse(params.path("data").asText("")).path("apps");
            if (!apps.isArray() || apps.size() == 0 || apps.get(0).path("pkgName").asText("").isEmpty()) {
                throw new ApiException("FAIL_BIZ_PARAM_ERROR", "no app to report");
            }
            state.withObjectProperty("mssdk").withArrayProperty("uninstalls").addAll((ArrayNode) apps);
            return null;
        });
        server.register("cdn.resource.get", (params, state) -> {
            String path;
            try {
                path = new URL(params.path("url").asText("")).getPath();
            } catch (Exception e) {
                throw new ApiException("FAIL_BIZ_PARAM_ERROR", "bad address");
            }
            JsonNode content = state.path("cdn").get(path.replaceAll("/+", "/"));
            if (content == null) {
                throw new ApiException("FAIL_BIZ_NOT_FOUND", "no file at " + path);
            }
            ObjectNode data = GatewayServer.MAPPER.createObjectNode();
            data.put("content", content.isTextual() ? content.asText() : content.toString());
            return data;
        });
        server.register("mtop.wswitch.config.token", (params, state) -> {
            JsonNode token = state.path("wswitch").path("token");
            if (!token.has("value")) {
                throw new ApiException("FAIL_BIZ_NO_TOKEN", "no config token");
            }
            ObjectNode data = GatewayServer.MAPPER.createObjectNode();
            data.put("t", token.path("value").asText());
            data.put("l", token.path("cacheTime").asText("86400000"));
            return data;
        });
        server.register("mtop.wswitch.config.detail", (params, state) -> {
            JsonNode wswitch = state.path("wswitch");
            if (!params.path("token").asText("").equals(wswitch.path("token").path("value").asText(null))) {
                throw new ApiException("FAIL_BIZ_TOKEN_INVALID", "config token is not valid");
            }
            ObjectNode data = GatewayServer.MAPPER.createObjectNode();
            ArrayNode result = data.putArray("result");
            for (String name : params.path("groupNames").asText("").split(",")) {
                JsonNode group = wswitch.path("groups").get(name);
                if (group != null) {
                    ObjectNode file = result.addObject();
                    file.put("name", name);
                    file.setAll((ObjectNode) group);
                }
            }
            return data;
        });
        server.register("mtop.wswitch.config.receipt", (params, state) -> {
            if (params.path("group").asText("").isEmpty()) {
                throw new ApiException("FAIL_BIZ_PARAM_ERROR", "no group");
            }
            state.withObjectProperty("wswitch").withArrayProperty("receipts").add(params);
            return null;
        });
        server.register("tlog.trace.status", (params, state) -> {
            JsonNode status = state.path("tlog").get("traceStatus");
            if (status == null || !status.isObject()) {
                throw new ApiException("FAIL_BIZ_NO_TRACE", "no trace for this device");
            }
            return status;
        });
        server.register("tlog.task.query", (params, state) -> {
            ArrayNode tasks = state.withObjectProperty("tlog").withArrayProperty("tasks");
            if (tasks.size() == 0) {
                throw new ApiException("FAIL_BIZ_NO_TASK", "no task for this device");
            }
            return tasks.remove(0);
        });
        server.register("tlog.task.reply", (params, state) -> {
            JsonNode reply = parse(params.path("data").asText(""));
            if (!reply.isObject()) {
                throw new ApiException("FAIL_BIZ_PARAM_ERROR", "the reply is not a JSON object");
            }
            state.withObjectProperty("tlog").withArrayProperty("replies").add(reply);
            return null;
        });
        server.register("accs.data.send", (params, state) -> {
            if (params.path("serviceId").asText("").isEmpty()) {
                throw new ApiException("FAIL_BIZ_PARAM_ERROR", "no service");
            }
            state.withObjectProperty("accs").withArrayProperty("sent").add(params);
            return null;
        });
        server.register("uploader.file.upload", (params, state) -> {
            byte[] content;
            try {
                content = Base64.getDecoder().decode(params.path("content").asText(""));
            } catch (IllegalArgumentException e) {
                content = new byte[0];
            }
            if (content.length == 0) {
                throw new ApiException("FAIL_BIZ_EMPTY_FILE", "the file is empty");
            }
            ArrayNode files = state.withObjectProperty("uploader").withArrayProperty("files");
            // Nothing here serves this URL: a GET to /files/<n>/<name> falls to the "/" context,
            // which answers 200 with FAIL_SYS_API_NOT_FOUNDED in JSON. A real upload service
            // returns an address the file can be fetched from.
            String url = server.url() + "/files/" + (files.size() + 1) + "/" + params.path("fileName").asText("file");
            files.addObject().put("url", url).put("bizType", params.path("bizType").asText())
                    .put("fileName", params.path("fileName").asText()).put("size", content.length);
            ObjectNode data = GatewayServer.MAPPER.createObjectNode();
            data.put("url", url);
            return data;
        });
    }

    private static JsonNode findVirus(ObjectNode mssdk, String pkgName, String md5) {
        for (JsonNode virus : mssdk.path("viruses")) {
            if (pkgName.equals(virus.path("pkgName").asText(null)) || (!md5.isEmpty() && md5.equals(virus.path("md5").asText(null)))) {
                return virus;
            }
        }
        return null;
    }

    private static JsonNode parse(String text) {
        try {
            JsonNode node = GatewayServer.MAPPER.readTree(text);
            return node == null ? GatewayServer.MAPPER.missingNode() : node;
        } catch (Exception e) {
            return GatewayServer.MAPPER.missingNode();
        }
    }
}
