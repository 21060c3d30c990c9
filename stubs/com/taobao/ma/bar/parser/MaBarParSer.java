// Stand-in for the scanning SDK's bar-code parser. Retail formats (EAN/UPC) are PRODUCT; the
// other one-dimensional formats are EXPRESS, except a 20-digit code starting with 8 (a drug
// supervision code), which is MEDICINE.
package com.taobao.ma.bar.parser;

import com.google.zxing.BarcodeFormat;
import com.taobao.ma.common.parser.MaParSer;
import com.taobao.ma.common.result.MaResult;
import com.taobao.ma.common.result.MaType;

public class MaBarParSer extends MaParSer {

    @Override
    public MaResult parse(BarcodeFormat format, String text) {
        switch (format) {
            case EAN_13:
            case EAN_8:
            case UPC_A:
            case UPC_E:
                return new MaResult(MaType.PRODUCT, text);
            case CODE_128:
            case CODE_39:
            case CODE_93:
            case CODABAR:
            case ITF:
                if (text.matches("8\\d{19}")) {
                    return new MaResult(MaType.MEDICINE, text);
                }
                return new MaResult(MaType.EXPRESS, text);
            default:
                return null;
        }
    }
}
