// Stand-in for the account gateway's account-bind result bean.
package com.alipay.aliusergw.biz.shared.processer.bind;

import java.io.Serializable;

public class AccountBindRes implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean success;
}
