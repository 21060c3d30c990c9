// Stand-in for the scanning SDK's decoder: decoding is handed to zxing core on the luminance
// (Y) plane of an NV21 image, and the registered parsers type the decoded text.
package com.taobao.ma.analyze.api;

import android.graphics.Rect;
import android.graphics.YuvImage;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.taobao.ma.common.parser.MaParSer;
import com.taobao.ma.common.result.MaResult;
import com.taobao.ma.common.result.MaType;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MaAnalyzeAPI {

    /** One parser per class; registering the same class again replaces the earlier one. */
    private static final Map<Class<?>, MaParSer> PARSERS = new LinkedHashMap<>();

    public static synchronized void registerResultParser(MaParSer parser) {
        PARSERS.put(parser.getClass(), parser);
    }

    /**
     * Decodes the part of the image inside rect (clipped to the image). Returns null when no
     * code of one of the given types is found.
     */
    public static MaResult decode(YuvImage image, Rect rect, MaType... types) {
        int width = image.getWidth();
        int height = image.getHeight();
        Rect crop = new Rect(0, 0, width, height);
        if (rect != null && !crop.intersect(rect)) {
            return null;
        }
        List<MaType> accepted = Arrays.asList(types);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formatsOf(accepted));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getYuvData(), width, height,
                crop.left, crop.top, crop.width(), crop.height(), false);
        Result decoded;
        try {
            decoded = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            return null;
        }
        MaParSer[] parsers;
        synchronized (MaAnalyzeAPI.class) {
            parsers = PARSERS.values().toArray(new MaParSer[0]);
        }
        for (MaParSer parser : parsers) {
            MaResult result = parser.parse(decoded.getBarcodeFormat(), decoded.getText());
            if (result != null && accepted.contains(result.getType())) {
                return result;
            }
        }
        return null;
    }

    private static EnumSet<BarcodeFormat> formatsOf(List<MaType> types) {
        EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        for (MaType type : types) {
            if (type.getType() == 1) {
                formats.add(BarcodeFormat.QR_CODE);
            } else if (type == MaType.PRODUCT) {
                formats.addAll(EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                        BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
            } else {
                formats.addAll(EnumSet.of(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
                        BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.ITF));
            }
        }
        return formats;
    }
}
