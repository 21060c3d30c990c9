/*
 * Converts between Android bitmaps and bytes. Two methods read a bitmap's packed ARGB ints and
 * unpack them into interleaved channel bytes. A third decodes compressed image bytes back into a
 * Bitmap.
 */
package com.taobao.ma.encode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageHelper {

    public static byte[] getPixelDataRGB(Bitmap imgBit, int imgWidth, int imgHeight, int numChannelForPixel) {
        final int pixelSize = imgWidth * imgHeight;
        // The output holds three bytes per pixel in R, G, B order, so a 2x2 image gives 12 bytes.
        final byte[] pixels = new byte[pixelSize * 3];
        int[] argb = new int[pixelSize];
        // The stride equals imgWidth, so rows are packed with no padding. The width and height
        // must fit inside the bitmap, or getPixels throws.
        imgBit.getPixels(argb, 0, imgWidth, 0, 0, imgWidth, imgHeight);
        int offset = 0;
        for (int i = 0; i < pixelSize; ++i) {
            final int c = argb[i];

            byte a = (byte) (c >> 24 & 0xFF);
            // The shifts take each 8-bit channel out of the ARGB int. For 0xFF336699 they write
            // 0x33, 0x66 and 0x99.
            pixels[offset] = (byte) (c >> 16 & 0xFF);
            pixels[offset + 1] = (byte) (c >> 8 & 0xFF);
            pixels[offset + 2] = (byte) (c & 0xFF);
            offset += 3;
        }
        return pixels;
    }

    public static byte[] getPixelData(Bitmap imgBit, int imgWidth, int imgHeight, int numChannelForPixel) {
        final int pixelSize = imgWidth * imgHeight;
        // The buffer size follows numChannelForPixel. With 4, alpha is appended after blue to give
        // RGBA.
        final byte[] pixels = new byte[numChannelForPixel * pixelSize];
        int[] argb = new int[pixelSize];
        imgBit.getPixels(argb, 0, imgWidth, 0, 0, imgWidth, imgHeight);
        int offset = 0;
        for (int i = 0; i < pixelSize; ++i) {
            final int c = argb[i];

            byte a = (byte) (c >> 24 & 0xFF);
            pixels[offset] = (byte) (c >> 16 & 0xFF);
            pixels[offset + 1] = (byte) (c >> 8 & 0xFF);
            pixels[offset + 2] = (byte) (c & 0xFF);
            if (numChannelForPixel == 4) {
                pixels[offset + 3] = a;
            }
            offset += numChannelForPixel;
        }
        return pixels;

    }

    public static Bitmap Bytes2Bitmap(byte[] bData) {
        // Empty input returns null without decoding. decodeByteArray also returns null when the
        // bytes cannot be decoded.
        if(bData.length!=0){
        	Bitmap bitmap = BitmapFactory.decodeByteArray(bData, 0, bData.length);
        	return bitmap;
        }
        
        return null;
    }
}
