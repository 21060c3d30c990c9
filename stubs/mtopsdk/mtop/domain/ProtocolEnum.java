// Stand-in for the gateway client's protocols: the scheme prefix of each (the app names only HTTP).
package mtopsdk.mtop.domain;

public enum ProtocolEnum {
    HTTP("http://");

    private final String protocol;

    ProtocolEnum(String protocol) {
        this.protocol = protocol;
    }

    public String getProtocol() {
        return protocol;
    }
}
