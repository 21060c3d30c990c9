// Stand-in for the gateway client's HTTP method choice. The stand-in client always POSTs.
package mtopsdk.mtop.domain;

public enum MethodEnum {
    POST
}
