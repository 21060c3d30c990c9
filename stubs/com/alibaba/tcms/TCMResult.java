// Stand-in for the push channel's server reply: a code, its data and a message.
package com.alibaba.tcms;

public class TCMResult<T> {
    private int code;
    private T data;
    private String msg;

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
