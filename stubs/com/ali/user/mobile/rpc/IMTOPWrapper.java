// Stand-in for the login SDK's gateway-call interface that MTOPWrapper implements.
package com.ali.user.mobile.rpc;

import mtopsdk.mtop.domain.IMTOPDataObject;

public interface IMTOPWrapper {

    <T extends BaseMtopResponseData<?>, V> T post(IMTOPDataObject request, V targetClass);

    <T extends BaseMtopResponseData<?>, V> T post(IMTOPDataObject request, V targetClass, String reqUserId);
}
