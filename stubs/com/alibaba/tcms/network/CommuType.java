// Stand-in for the push channel's connection types, each with its code.
package com.alibaba.tcms.network;

public enum CommuType {
    COMMU_NET(1),
    COMMU_WIFI(2),
    COMMU_CMWAP(3),
    COMMU_CMNET(4),
    COMMU_UNIWAP(5),
    COMMU_UNINET(6),
    COMMU_CTWAP(7),
    COMMU_3GWAP(8),
    COMMU_3GNET(9);

    private final int typeCode;

    CommuType(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getTypeCode() {
        return typeCode;
    }
}
