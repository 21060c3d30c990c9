// Stand-in for the login SDK's gateway reply to "register".
package com.ali.user.mobile.rpc.register.model;

import mtopsdk.mtop.domain.BaseOutDo;

public class MtopRegisterResponse extends BaseOutDo {
    public MtopRegisterResponseData data;

    @Override
    public MtopRegisterResponseData getData() {
        return data;
    }
}
