// Stand-in for the security-scan SDK's hook that lets the host hand over its own gateway client.
package com.ali.money.shield.mssdk.api;

import mtopsdk.mtop.intf.Mtop;

public interface IMtopGetter {

    Mtop getMtop();
}
