// Stand-in for the gateway client's global start-up: the stand-in client needs none.
package mtopsdk.mtop.global;

public class MtopSDK {

    public static void checkMtopSDKInit() {
    }
}
