/*
 * Holds the inputs for a type-0 encode: the visible content, optional hidden data, output pixel
 * size, margin and version. The three constructors differ in which of these fields they fill.
 */
package com.taobao.ma.encode.InputParameters;

public class Gen0InputParameters extends MaEncodeInputParameters {
    /**
     * This is the upper bound, in modules per side, for the margin search in calcMargin.
     */
    private static final int MAX_MARGIN = 20;

    public Gen0InputParameters(int _qrSize, int _margin,
                        String content, int _version) {
        type = 0;
        publicData = content;
        qrSize = _qrSize;
        margin = _margin;
        version = _version;
    }

    public Gen0InputParameters(int _qrSize, String content) {
        type = 0;
        publicData = content;
        qrSize = _qrSize;
        // The shorter constructors fix the margin at 0 and do not set the version.
        margin = 0;
    }

    public Gen0InputParameters(int _qrSize, String content, String _hidden) {
        type = 0;
        hiddenData = _hidden;
        publicData = content;
        qrSize = _qrSize;
        margin = 0;
    }

    @Override
    public boolean isLegal() {
        super.isLegal();
        int cvtMargin = margin;
        return true;
    }

    /**
     * Only the three-argument constructor sets this.
     */
    public String hiddenData;
    public int margin;

    /**
     * Finds the smallest per-side margin that makes the module count divide the pixel size evenly.
     * A version-v symbol is 4v+17 modules wide, so version 1 gives 21. A size of 210 divides
     * evenly, so the result is 0. For a size of 230, it tries 21+2r until r=1 gives 23, so the
     * result is 1. If no margin up to 20 fits, it returns -1.
     */
    private int calcMargin(int version, int _qrSize) {
        int size = version * 4 + 17;
        int real = 0;
        int realMargin = _qrSize / size;
        int remain = _qrSize % size;
        if (remain == 0) {
            return real;
        } else {
            for (real = 0; real <= MAX_MARGIN; real++) {
                realMargin = size + real * 2;
                remain = _qrSize % realMargin;
                if (remain == 0) {
                    return real;
                }
            }
            return -1;
        }
    }
}
