// Stand-in for the analytics SDK's traffic result, made from a UTPhoneTraffic when a count
// finishes. Nothing reads its counts, so it keeps none.
package com.ut.mini.module.traffic;

public class UTGetTrafficStatisticResult {

    public UTGetTrafficStatisticResult(UTPhoneTraffic traffic) {
    }
}
