// Stand-in for the login SDK's gateway request "send the register SMS code" of a register session.
package com.ali.user.mobile.rpc.register.model;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopRegisterSMSRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.aliuser.register.sendSms";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public MobilePreCheckRequest info;
    /** The register session (the token the register screens pass on). */
    public String sessionId;
    public String riskInfo;
}
