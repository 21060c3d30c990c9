// Stand-in for the login SDK's gateway request "check the register SMS code" of a register session.
package com.ali.user.mobile.rpc.register.model;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopRegisterCheckSMSRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.aliuser.register.checkSms";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String sessionId;
    public String checkCode;
}
