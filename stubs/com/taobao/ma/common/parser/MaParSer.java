// Stand-in for the scanning SDK's result parser: turns a decoded symbol into a typed result.
package com.taobao.ma.common.parser;

import com.google.zxing.BarcodeFormat;
import com.taobao.ma.common.result.MaResult;

public abstract class MaParSer {

    /**
     * Returns the result for a decoded symbol, or null when the symbol is not of this parser's
     * kind.
     */
    public abstract MaResult parse(BarcodeFormat format, String text);
}
