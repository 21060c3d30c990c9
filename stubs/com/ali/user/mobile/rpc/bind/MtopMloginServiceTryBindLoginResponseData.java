// Stand-in for the login SDK's reply data of the "sign in as the bound account" call.
package com.ali.user.mobile.rpc.bind;

import com.ali.user.mobile.rpc.BaseMtopResponseData;

public class MtopMloginServiceTryBindLoginResponseData extends BaseMtopResponseData<BindASORes> {
}
