// Part of the gateway's server stand-in: the older generation's start-up config
// (homecenter.app.config, asked by MSplashActivity). Its user updates (homecenter.msf.updateUser)
// are in AuthApis, its verification (homecenter.msf.identify) in InstallApis.
// State: the same "config" as ConfigApis: app name -> {"updateAvailable", "updateInfo":
// {"downloadUrl", "md5", "viewText"[, "force"]}}. The older reply carries the update as
// "appUpgradeDTO", and only when updateAvailable is true; a downloadUrl that is a path goes out as
// this server's, as in ConfigApis.
package gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ProfileApis implements ApiGroup {

    @Override
    public void register(GatewayServer server) {
        server.register("homecenter.app.config", (params, state) -> {
            JsonNode config = ConfigApis.config(state, params);
            ObjectNode data = GatewayServer.MAPPER.createObjectNode();
            if (config.path("updateAvailable").asBoolean()) {
                JsonNode info = config.path("updateInfo");
                ObjectNode upgrade = data.putObject("appUpgradeDTO");
                upgrade.put("force", info.path("force").asBoolean(false));
                upgrade.put("viewText", info.path("viewText").asText());
                upgrade.put("downloadUrl", ConfigApis.downloadUrl(server, info));
                upgrade.put("md5", info.path("md5").asText());
            }
            return data;
        });
    }
}
