// Stand-in for the login SDK's common reply data of its gateway calls: what the screen does next
// (actionType: SUCCESS, TOAST, H5, ...), the message, codes and the call's own return value.
package com.ali.user.mobile.rpc;

public class BaseMtopResponseData<T> {
    public String actionType;
    public String message;
    public String msgCode;
    public int code;
    public T returnValue;
}
