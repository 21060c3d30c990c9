// Stand-in for the scanning SDK's QR-code parser: every QR code is a QR result.
package com.taobao.ma.qr.parser;

import com.google.zxing.BarcodeFormat;
import com.taobao.ma.common.parser.MaParSer;
import com.taobao.ma.common.result.MaResult;
import com.taobao.ma.common.result.MaType;

public class MaQrParSer extends MaParSer {

    @Override
    public MaResult parse(BarcodeFormat format, String text) {
        return format == BarcodeFormat.QR_CODE ? new MaResult(MaType.QR, text) : null;
    }
}
