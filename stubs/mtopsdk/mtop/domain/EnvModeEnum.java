// Stand-in for the gateway client's environments. The gateway address comes from the mtop.gateway
// setting whichever one is chosen.
package mtopsdk.mtop.domain;

public enum EnvModeEnum {
    ONLINE,
    PREPARE,
    TEST
}
