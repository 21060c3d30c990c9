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
            String app = params.path("app").asText();
            JsonNode config = state.path("config").get(app);
            if (config == null || !config.isObject()) {
                throw new ApiException("FAIL_BIZ_UNKNOWN_APP", "no config for app " + app);
            }
            ObjectNode data = GatewayServer.MAPPER.createObjectNode();
            if (config.path("updateAvailable").asBoolean()) {
                ObjectNode updateInfo = ((ObjectNode) config.get("updateInfo")).deepCopy();
                String downloadUrl = updateInfo.path("downloadUrl").asText();
                if (downloadUrl.startsWith("/")) {
                    updateInfo.put("downloadUrl", server.url() + downloadUrl);
                }
                data.set("updateInfo", updateInfo);
            }
            return data;
        });
    }
}
