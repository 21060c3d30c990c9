// Stand-in for the login SDK's reply data of "check the register SMS code"; for actionType H5 the
// return value names the web page the register goes on in.
package com.ali.user.mobile.rpc.register.model;

import com.ali.user.mobile.rpc.BaseMtopResponseData;

public class MtopRegisterCheckSMSResponseData extends BaseMtopResponseData<RegisterReturnValue> {
}
