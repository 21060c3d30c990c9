// Stand-in for the login SDK's reply data of "send the register SMS code".
package com.ali.user.mobile.rpc.register.model;

import com.ali.user.mobile.rpc.BaseMtopResponseData;

public class MtopRegisterCheckMobileResponseData extends BaseMtopResponseData<String> {
}
