// Stand-in for the gateway client's environments, each with its number (online 0, prepare 1,
// test 2, sandbox 3). The gateway address comes from the mtop.gateway setting whichever one is
// chosen.
package mtopsdk.mtop.domain;

public enum EnvModeEnum {
    ONLINE(0),
    PREPARE(1),
    TEST(2),
    TEST_SANDBOX(3);

    private final int envMode;

    EnvModeEnum(int envMode) {
        this.envMode = envMode;
    }

    public int getEnvMode() {
        return envMode;
    }
}
