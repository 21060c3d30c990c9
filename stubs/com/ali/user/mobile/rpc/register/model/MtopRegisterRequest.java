// Stand-in for the login SDK's gateway request "register": the checked session and the password.
package com.ali.user.mobile.rpc.register.model;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopRegisterRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.aliuser.register.register";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String sessionId;
    public String password;
}
