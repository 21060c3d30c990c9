// Stand-in for the gateway client's listener marker (see MtopBuilder.addListener).
package mtopsdk.mtop.common;

public interface MtopListener {
}
