// Stand-in for the gateway client's call core, as far as the check-code receiver uses it: the
// host's hook for entered check codes (none until the host sets one).
package mtopsdk.mtop;

import mtopsdk.mtop.antiattack.CheckCodeValidateListener;

public class MtopProxyBase {

    public static volatile CheckCodeValidateListener checkCodeValidateListener;
}
