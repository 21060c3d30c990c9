// Stand-in for the config centre's gateway reply: its data as JSON text.
package com.taobao.wswitch.model;

import mtopsdk.mtop.domain.BaseOutDo;

public class ConfigMtopResponse extends BaseOutDo {

    private String data;

    @Override
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
