// Stand-in for the scan SDK's code-drawing parameters: the code type, the text it carries, its
// size in pixels and its version. Legal when there is text and a size.
package com.taobao.ma.encode.InputParameters;

public abstract class MaEncodeInputParameters {

    public int type;
    public String publicData;
    public int qrSize;
    public int version;

    public boolean isLegal() {
        return publicData != null && publicData.length() > 0 && qrSize > 0;
    }
}
