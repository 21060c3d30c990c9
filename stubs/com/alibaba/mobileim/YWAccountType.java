// Stand-in for the IM SDK's account types; only the one the app signs in with.
package com.alibaba.mobileim;

public enum YWAccountType {
    wx
}
