// Stand-in for the account gateway's login result bean, sent in the login broadcasts.
package com.alipay.aliusergw.biz.shared.processer.login;

import java.io.Serializable;

public class UnifyLoginRes implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The login data; null when the login produced none.
     */
    public String data;
}
