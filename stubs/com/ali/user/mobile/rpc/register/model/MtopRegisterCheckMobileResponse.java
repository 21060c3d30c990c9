// Stand-in for the login SDK's gateway reply to "send the register SMS code".
package com.ali.user.mobile.rpc.register.model;

import mtopsdk.mtop.domain.BaseOutDo;

public class MtopRegisterCheckMobileResponse extends BaseOutDo {
    public MtopRegisterCheckMobileResponseData data;

    @Override
    public MtopRegisterCheckMobileResponseData getData() {
        return data;
    }
}
