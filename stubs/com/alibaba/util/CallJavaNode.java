// Stand-in for the native library's call record: the command, its arguments and the fields the
// Java side writes its results into.
package com.alibaba.util;

public class CallJavaNode {
    public int cmd;
    public byte[] a1;
    public byte[] a2;
    public String s1;
    public long l1;
    public int i1;

    public byte[] ra1;
    public long rl1;
    public int rcode;
}
