// Part of the gateway's server stand-in: the app's config. State: "config" maps an app name (the
// request's "app", e.g. "msf") to its config: {"updateAvailable": bool, "updateInfo":
// {"downloadUrl", "md5", "viewText"}}. The app sends no version of its own, so the data file says
// whether a newer version is out: the update info goes out only when updateAvailable is true.
// A downloadUrl that is a path ("/download/<name>", see DownloadApis) goes out as this server's.
package gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ConfigApis implements ApiGroup {

    @Override
    public void register(GatewayServer server) {
        server.register("mtop.tmall.fuwufront.msf.getConfig", (params, state) -> {
            JsonNode config = config(state, params);
            ObjectNode data = GatewayServer.MAPPER.createObjectNode();
            if (config.path("updateAvailable").asBoolean()) {
                ObjectNode updateInfo = ((ObjectNode) config.get("updateInfo")).deepCopy();
                if (updateInfo.has("downloadUrl")) {
                    updateInfo.put("downloadUrl", downloadUrl(server, updateInfo));
                }
                data.set("updateInfo", updateInfo);
            }
            return data;
        });
    }

    /** The config of the request's app. */
    static JsonNode config(ObjectNode state, JsonNode params) throws ApiException {
        String app = params.path("app").asText();
        JsonNode config = state.path("config").get(app);
        if (config == null || !config.isObject()) {
            throw new ApiException("FAIL_BIZ_UNKNOWN_APP", "no config for app " + app);
        }
        return config;
    }

    /** The update's downloadUrl, a path taken as this server's. */
    static String downloadUrl(GatewayServer server, JsonNode updateInfo) {
        String downloadUrl = updateInfo.path("downloadUrl").asText();
        return downloadUrl.startsWith("/") ? server.url() + downloadUrl : downloadUrl;
    }
}
