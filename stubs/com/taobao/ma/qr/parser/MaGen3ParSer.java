// Stand-in for the scanning SDK's parser of its own third-generation codes: the zxing-based stand-in does not
// read that symbology, so this parser recognises nothing.
package com.taobao.ma.qr.parser;

import com.google.zxing.BarcodeFormat;
import com.taobao.ma.common.parser.MaParSer;
import com.taobao.ma.common.result.MaResult;

public class MaGen3ParSer extends MaParSer {

    @Override
    public MaResult parse(BarcodeFormat format, String text) {
        return null;
    }
}
