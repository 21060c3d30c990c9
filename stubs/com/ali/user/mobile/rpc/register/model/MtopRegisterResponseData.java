// Stand-in for the login SDK's reply data of "register"; actionType H5 is a registered account.
package com.ali.user.mobile.rpc.register.model;

import com.ali.user.mobile.rpc.BaseMtopResponseData;

public class MtopRegisterResponseData extends BaseMtopResponseData<RegisterResult> {
}
