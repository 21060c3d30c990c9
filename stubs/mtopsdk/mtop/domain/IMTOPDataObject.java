// Stand-in for the gateway client's request marker: a bean whose own properties, all but
// API_NAME, VERSION, NEED_ECODE and NEED_SESSION, are the call's parameters.
package mtopsdk.mtop.domain;

public interface IMTOPDataObject {
}
