// Stand-in for the login SDK's gateway reply to "check the register SMS code".
package com.ali.user.mobile.rpc.register.model;

import mtopsdk.mtop.domain.BaseOutDo;

public class MtopRegisterCheckSMSResponse extends BaseOutDo {
    public MtopRegisterCheckSMSResponseData data;

    @Override
    public MtopRegisterCheckSMSResponseData getData() {
        return data;
    }
}
