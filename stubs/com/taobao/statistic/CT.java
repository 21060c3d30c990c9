// Stand-in for the legacy user-tracking API's control types.
package com.taobao.statistic;

public enum CT {
    Button
}
