// Stand-in for the IM server's click captcha (part of the WXAPI stand-in): each captcha is an
// image whose left half shows the first tag and right half the second; the user taps them in
// order. A wrong tap ends the session and gives a new session id (error 5). Images are written to
// the app's cache directory and named by a file URL. No network.
package com.alibaba.mobileim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.callback.DataCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class CaptchaServer {
    /** A tap outside the next tag: the session is replaced by the one given as the message. */
    static final int ERROR_WRONG_TAP = 5;
    /** No session, or not the image of the session. */
    static final int ERROR_NO_CAPTCHA = 1;

    private static final String[] WORDS = {"天", "猫", "师", "傅", "安", "装", "服", "务"};

    private final Map<String, Captcha> sessions = new HashMap<String, Captcha>();
    private int count;

    private static class Captcha {
        String imageId;
        String[] tags;
        int matched;
    }

    synchronized void getCaptcha(Context context, String sessionId, DataCallback callback) {
        if (TextUtils.isEmpty(sessionId)) {
            callback.onError(ERROR_NO_CAPTCHA, "no session");
            return;
        }
        Captcha captcha = new Captcha();
        captcha.imageId = "captcha" + (++count);
        captcha.tags = new String[]{WORDS[count % WORDS.length], WORDS[(count + 3) % WORDS.length]};
        File file = new File(new File(context.getCacheDir(), "captcha"), captcha.imageId + ".png");
        try {
            writeImage(file, captcha.tags);
        } catch (IOException e) {
            callback.onError(ERROR_NO_CAPTCHA, e.getMessage());
            return;
        }
        sessions.put(sessionId, captcha);
        callback.onSuccess("file://" + file.getAbsolutePath(), captcha.imageId, captcha.tags[0], captcha.tags[1]);
    }

    synchronized void check(String sessionId, String imageId, int width, int height, float x, float y,
            DataCallback callback) {
        Captcha captcha = sessions.get(sessionId);
        if (captcha == null || !captcha.imageId.equals(imageId) || width <= 0) {
            callback.onError(ERROR_NO_CAPTCHA, "no captcha");
            return;
        }
        int tapped = x * 2 < width ? 0 : 1;
        if (tapped != captcha.matched) {
            sessions.remove(sessionId);
            callback.onError(ERROR_WRONG_TAP, sessionId + "-" + (++count));
            return;
        }
        captcha.matched++;
        if (captcha.matched == captcha.tags.length) {
            sessions.remove(sessionId);
            callback.onSuccess();
        } else {
            callback.onSuccess(tapped);
        }
    }

    private static void writeImage(File file, String[] tags) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(40);
        canvas.drawText(tags[0], 30, 60, paint);
        canvas.drawText(tags[1], 130, 60, paint);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
