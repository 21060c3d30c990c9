// Stand-in for the IM SDK's signed-in channel account (used as a type only).
package com.alibaba.mobileim.channel;

public class EgoAccount {
}
