// Stand-in for the security scan service's work types (used as a field type only).
package com.alibaba.wlc.service.app.bean;

public enum ScanType {
}
