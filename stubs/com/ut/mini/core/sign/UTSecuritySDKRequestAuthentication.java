// Stand-in for the analytics SDK's signer backed by the security box: made with the app key,
// signs nothing.
package com.ut.mini.core.sign;

public class UTSecuritySDKRequestAuthentication implements IUTRequestAuthentication {

    public UTSecuritySDKRequestAuthentication(String appKey) {
    }
}
