// Stand-in for the scanning SDK's code types. getType() is the family: 0 for one-dimensional
// bar codes, 1 for the QR family.
package com.taobao.ma.common.result;

public enum MaType {
    QR(1), PRODUCT(0), EXPRESS(0), MEDICINE(0), GEN3(1), TB_ANTI_FAKE(1);

    private final int type;

    MaType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
