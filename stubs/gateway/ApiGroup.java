// Part of the gateway's server stand-in: a set of APIs (one class per area of the app) that
// registers its handlers by API name.
package gateway;

public interface ApiGroup {

    void register(GatewayServer server);
}
