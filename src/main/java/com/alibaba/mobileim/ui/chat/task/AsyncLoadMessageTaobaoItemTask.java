package com.alibaba.mobileim.ui.chat.task;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.FloatMath;
import android.util.TypedValue;

import com.alibaba.mobileim.channel.util.FileChecksum;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.channel.util.UTWrapper;
import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.ImageFileUtils;
import com.alibaba.mobileim.utility.MessageUtils;
import com.alibaba.mobileim.utility.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncLoadMessageTaobaoItemTask extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = AsyncLoadMessageTaobaoItemTask.class.getSimpleName();
    /**
     * 当前正在加载的地址，防止重复请求
     */
    private static final Set<String> loadingUrls = new HashSet<String>(8);
    private String currentUrl;
    private String cacheKey;
    private BitmapCache bitmapCache;
    private IWwAsyncBaseAdapter adapter;
    public final static CommodityUrlMatcher goodsLoader = new CommodityUrlMatcher();
    private GetTaobaoImage bitmapCallback;

    public AsyncLoadMessageTaobaoItemTask(BitmapCache bitmapCache, IWwAsyncBaseAdapter adapter, Context context) {
        this.bitmapCache = bitmapCache;
        this.adapter = adapter;
    }

    @Override
    protected Bitmap doInBackground(String... uri) {
        return loadBitmap(uri);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        onBitmapLoaded(result);
    }

    /**
     * 同步方式加载小图
     */
    protected Bitmap loadBitmap(String... uri) {
        goodsLoader.loadItemMatchRules();
        if (uri == null || uri.length != 1) {
            return null;
        }

        currentUrl = uri[0];
        cacheKey = FileChecksum.getChecksum(currentUrl) + "v0";

        Bitmap bitmap = null;
        String rawAddr = currentUrl;

        if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            bitmap = ImageFileUtils.decodeFile(StoragePaths.fileDir + File.separator + cacheKey);
            if (bitmap != null) {
                return bitmap;
            }
        }

        String address = null;

        if (rawAddr.startsWith("trade:")) {
            rawAddr = rawAddr.substring("trade:".length());
            address = goodsLoader.buildCommodityUrl(rawAddr);
        } else {
            address = goodsLoader.buildCommodityUrl(rawAddr);
        }
        if (TextUtils.isEmpty(address)) {
            return null;
        }

        if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            int color = MessageUtils.hasSelfFlag(currentUrl) ? Color.WHITE : Color.BLACK;
            // "trade:" 前缀的地址使用简洁卡片样式
            int style = uri[0].startsWith("trade:") ? 2 : 1;
            bitmap = fetchAndRenderGoods(address, cacheKey, style, color);
        }

        return bitmap;
    }

    /**
     * 小图加载完成
     */
    protected void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            bitmapCache.putBitmap(currentUrl, bitmap);
            if (adapter != null) {
                // 刷新显示
                adapter.notifyDataSetChanged();
            }
        }

        if (bitmapCallback != null) {
            bitmapCallback.setBitmap(bitmap);
        }
        super.onPostExecute(bitmap);
        loadingUrls.remove(currentUrl);
    }

    /**
     * 通知异步加载开始
     *
     * @return 该地址是否正在加载中
     */
    public static boolean markAsLoading(String url) {
        if (loadingUrls.contains(url)) {
            return true;
        }

        loadingUrls.add(url);
        return false;
    }

    public interface GetTaobaoImage{
        public void setBitmap(Bitmap bitmap);
    }

    /**
     * 获取商品信息并渲染
     */
    private Bitmap fetchAndRenderGoods(String apiUrl, String hashKey, int t, int color) {
        if (TextUtils.isEmpty(apiUrl)) {
            return null;
        }

        Bitmap bitmap = null;
        String tag = "Page_Chat";
        int eventId = 65112;
        String arg1 = "0";
        String arg3 = "0";
        long t1 = SystemClock.elapsedRealtime();
        long t2;
        // 从网络加载
        String content = downloadText(apiUrl);
        if (TextUtils.isEmpty(content)) {
            Logger.warn(TAG, "get goods info fail url:" + apiUrl);
            t2 = SystemClock.elapsedRealtime();
            String delaytime = String.valueOf(t2 - t1);
            Map<String, String> args = new HashMap<String, String>();
            args.put("url", apiUrl);
            UTWrapper.commitEventSafely(tag, eventId, true, arg1, arg3, delaytime, args);
            return null;
        }

        JSONObject json;
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            t2 = SystemClock.elapsedRealtime();
            String delaytime = String.valueOf(t2 - t1);
            Map<String, String> args = new HashMap<String, String>();
            args.put("url", apiUrl);
            args.put("e", "JSONException");
            UTWrapper.commitEventSafely(tag, eventId, true, arg1, arg3, delaytime, args);
            return null;
        }

        Bitmap img = downloadImage(json.optString("picUrl"));
        if (img == null) {
            t2 = SystemClock.elapsedRealtime();
            String delaytime = String.valueOf(t2 - t1);
            Map<String, String> args = new HashMap<String, String>();
            args.put("url", apiUrl);
            args.put("picUrl", json.optString("picUrl"));
            UTWrapper.commitEventSafely(tag, eventId, true, arg1, arg3, delaytime, args);
            return null;
        }

        t2 = SystemClock.elapsedRealtime();
        String delaytime = String.valueOf(t2 - t1);
        UTWrapper.commitEventSafely(tag, eventId, false, arg1, "1", delaytime, null);
        if (t == 2) {
            bitmap = drawSimpleCard(img, json, hashKey);
        } else {
            bitmap = drawGoodsCard(img, json, hashKey, color);
        }

        return bitmap;
    }

    /**
     * 从网络获取图片
     *
     * @param picUrl 图片的Url地址
     * @return 下载的图片，失败时返回null
     */
    private static Bitmap downloadImage(String picUrl) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(picUrl)) {
            return null;
        }
        if (picUrl.contains("taobaocdn.com") || picUrl.contains("taobaocdn.net")) {
            int index = picUrl.lastIndexOf("_");
            int indexSuffix = 1 + index;
            String suffix = picUrl.substring(indexSuffix);
            if (index != -1 && Pattern.compile("^\\d+x\\d+.(png|gif)$").matcher(suffix).find()) {
                int end = picUrl.lastIndexOf(".");
                picUrl = picUrl.substring(0, end) + ".jpg";
            }
        }


        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(picUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(5000);
            bitmap = BitmapFactory.decodeStream(urlConnection.getInputStream());
        } catch (MalformedURLException e) {
            com.alibaba.mobileim.channel.util.Logger.error(TAG, e);
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e) {
            com.alibaba.mobileim.channel.util.Logger.error(TAG, e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * 通过网络获取网页内容
     */
    static private String downloadText(String urlString) {
        String str = "";
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedReader br = null;
        try {
            String line;
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                is = conn.getInputStream();

                // 中文字符集
                br = new BufferedReader(new InputStreamReader(is, "GBK"));
                while ((line = br.readLine()) != null) {
                    str += line;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    // ignore
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return str;
    }

    private Bitmap drawGoodsCard(Bitmap img, JSONObject json, String hashKey, int color) {
        if (img == null) {
            return null;
        }

        Rect src;
        Rect dest;
        String textName;
        final float screenDensity = Resources.getSystem().getDisplayMetrics().density;
        final int screenWidth = (int) (170 * screenDensity); // 宝贝分享卡片显示的宽度
        final int screenHeight = (int) (120 * screenDensity); // 宝贝分享卡片显示的高度
        int textDensity = (int) (2 * screenDensity);
        Bitmap canvasBitmap = null;
        int heightNow;

        try {
            canvasBitmap =
                    Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            return canvasBitmap;
        }
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);

        pt.setColor(color);
        final float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                Resources.getSystem().getDisplayMetrics());
        pt.setTextSize(size);

        pt.setStyle(Paint.Style.FILL);
        Paint.FontMetrics fm = pt.getFontMetrics();

        // 绘制商品名称
        textName = new StringBuilder().append("宝贝: ").append(json.optString("name")).toString();
        int lineCount =
                pt.breakText(textName, true, screenWidth - textDensity * 2, null);
        if (lineCount < textName.length()) {
            heightNow = (int) (18.6 * screenDensity);
            drawWrappedText(screenDensity, screenWidth, textDensity, canvas, pt, fm, textName,
                    lineCount, heightNow);
        } else {
            heightNow = (int) (18.6 * screenDensity);
            canvas.drawText(textName, textDensity, heightNow,
                    pt);
        }
        // 绘制图片
        dest =
                new Rect(textDensity, (int) (47 * screenDensity),
                        (int) (70 * screenDensity) + textDensity, (int) (70
                        * screenDensity)
                        + (int) (47 * screenDensity));
        src = new Rect(0, 0, img.getWidth(), img.getHeight());
        RectF rectF = new RectF(dest);

        canvas.drawRoundRect(rectF, 7, 7, pt);
        pt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(img, src, dest, pt);
        pt.setXfermode(null);

        // 价格
        // 1.绘制"价格"
        String textLabel;
        String textPrice = json.optString("pricingAsString");
        if (TextUtils.isEmpty(textPrice)) {
            textPrice = "0.00";
        }

        boolean hasOriginPrice = true;

        float labelX = 82 * screenDensity, labelY = 64 * screenDensity;
        if ("0.00".equals(textPrice)) {
            textPrice = json.optString("priceAsString");
            hasOriginPrice = false;
        }

        int priceLen = textPrice.length();
        int dotPos = textPrice.indexOf(".");
        if (priceLen > 8 && dotPos != -1 && dotPos <= priceLen) {// 如果是整数，则不劳驾了
            textPrice = textPrice.substring(0, dotPos);
        }
        //绘制价格文字
        textLabel = "价格: ";
        float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13,Resources.getSystem().getDisplayMetrics());
        pt.setTextSize(density);
        drawPrice(canvas, pt, textPrice, labelX, labelY, textLabel);
        pt.setColor(color);
        // 2.绘制"原价"
        if (hasOriginPrice) {
            //绘制原价
            textLabel = "原价: ";
            labelY = 86 * screenDensity;
            textPrice = json.optString("priceAsString");
            if (TextUtils.isEmpty(textPrice)) {
                textPrice = "0.00";
            }

            priceLen = textPrice.length();
            dotPos = textPrice.indexOf(".");
            if (priceLen > 8 && dotPos != -1 && dotPos <= priceLen) {
                textPrice = textPrice.substring(0, dotPos);
            }
            density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13,Resources.getSystem().getDisplayMetrics());
            pt.setTextSize(density);
            pt.setStrikeThruText(true);
            drawLabeledText(canvas, pt, textPrice, textLabel, labelX, labelY);
            pt.setStrikeThruText(false);
        }

        // 3.绘制"运费"控件；如果"原价"没有显示，则运费和原价在同一行，否则不在同一行
        textPrice = json.optString("postFeeAsString");
        if (TextUtils.isEmpty(textPrice)) {
            textPrice = "0.00";
        }
        priceLen = textPrice.length();
        if (!hasOriginPrice) {
            labelY = 86 * screenDensity;
        } else {
            labelY = 108 * screenDensity;
        }

        dotPos = textPrice.indexOf(".");// 如果是整数，则不劳驾了
        if (priceLen > 8 && dotPos != -1 && dotPos <= priceLen) {
            textPrice = textPrice.substring(0, dotPos);
        }
        textLabel = "运费: ";
        drawPrice(canvas, pt, textPrice, labelX, labelY, textLabel);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        // 保存图片到文件
        ImageFileUtils.saveBitmap(StoragePaths.fileDir, hashKey, canvasBitmap, "PNG");
        return canvasBitmap;
    }

    private void drawPrice(Canvas canvas, Paint pt, String textPrice, float labelX,
                           float labelY, String textLabel) {
        drawLabeledText(canvas, pt, textPrice, textLabel, labelX, labelY);
        // 绘制"元"单位
        if (textPrice.length()<8) { // 钱值 + 单位太长，就把单位去掉。先保证价格数字和钱值都显示出来
            canvas.drawText("元", labelX + pt.measureText(textLabel)
                    + pt.measureText(textPrice), labelY, pt);
        }
    }

	/*
	 * 按宽度截字符串，换行显示
	 */
    private void drawWrappedText(final float screenDensity, final int screenWidth,
                                 int textDensity, Canvas canvas, Paint pt, Paint.FontMetrics fm, String textName,
                                 int lineCount, int heightNow) {
        String text = textName.substring(0, lineCount);
        canvas.drawText(text, textDensity, heightNow, pt);
        text = textName.substring(lineCount).trim();
        int lineCount2 = pt.breakText(text, true, screenWidth - textDensity * 2, null);
        if (lineCount2 < text.length()) {
            lineCount2--;
            text = text.substring(0, lineCount2) + "...";
        }
        canvas.drawText(text, textDensity, heightNow + FloatMath.ceil(fm.descent - fm.ascent), pt);
    }

    private void drawLabeledText(Canvas canvas, Paint pt, String textPrice, String textLabel,
                                 float labelX, float labelY) {
        // 绘制"价格"两个汉字
        canvas.drawText(textLabel, labelX, labelY, pt);
        // 绘制价格数字
        canvas.drawText(textPrice, labelX + pt.measureText(textLabel), labelY, pt);
    }

    private Bitmap drawSimpleCard(Bitmap img, JSONObject json, String hashKey) {
        if (img == null) {
            return null;
        }

        Rect src;
        Rect dest;
        String textName;
        final float screenDensity = Resources.getSystem().getDisplayMetrics().density;
        final int screenWidth = 293; // 宝贝分享卡片显示的宽度
        final int screenHeight = 76; // 宝贝分享卡片显示的高度
        Bitmap canvasBitmap = null;
        try {
            canvasBitmap = Bitmap.createBitmap((int) (screenWidth * screenDensity),
                    (int) (screenHeight * screenDensity), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            BitmapCache.trimAll();
            canvasBitmap = Bitmap.createBitmap((int) (screenWidth * screenDensity),
                    (int) (screenHeight * screenDensity), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawColor(Color.TRANSPARENT);

        dest = new Rect(0, 0, (int) (76 * screenDensity), (int) (76 * screenDensity));
        src = new Rect(0, 0, img.getWidth(), img.getHeight());
        canvas.drawBitmap(img, src, dest, null);

        Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
        pt.setColor(Color.BLACK);
        final float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13,
                Resources.getSystem().getDisplayMetrics());
        pt.setTextSize(size);

        pt.setStyle(Paint.Style.FILL);
        Paint.FontMetrics fm = pt.getFontMetrics();

        int maxWidth = (int) (205 * screenDensity);
        // 绘制商品名称
        textName = json.optString("name");
        int lineCount = pt.breakText(textName, true, maxWidth, null);
        if (lineCount < textName.length()) {
            String text = textName.substring(0, lineCount);
            canvas.drawText(text, 87 * screenDensity, 15 * screenDensity, pt);
            text = textName.substring(lineCount).trim();
            int lineCount2 = pt.breakText(text, true, maxWidth, null);
            if (lineCount2 < text.length()) {
                lineCount2--;
                text = text.substring(0, lineCount2) + "...";
            }
            float heightNow = 15 * screenDensity;
            heightNow += FloatMath.ceil(fm.descent - fm.ascent);
            canvas.drawText(text, 87 * screenDensity, heightNow, pt);
        } else {
            canvas.drawText(textName, 87 * screenDensity, (int) (15 * screenDensity), pt);
        }

        // 绘制"原价"两个汉字


        String textLabel = "原价: ";
        String textPrice = json.optString("priceAsString");
        // 绘制价格

        float labelX = 87 * screenDensity, labelY = 55 * screenDensity;
        canvas.drawText(textLabel, labelX, labelY, pt);
        pt.setColor(Color.argb(255, 0xff, 0x80, 0x00));
        // 绘制价格数字
        canvas.drawText("¥ " + textPrice, labelX + pt.measureText(textLabel), labelY, pt);
        pt.setColor(Color.BLACK);

        // 绘制运费
        textLabel = "运费: ";
        textPrice = json.optString("postFeeAsString");
        labelY = 72 * screenDensity;
        canvas.drawText(textLabel, labelX, labelY, pt);
        pt.setColor(Color.argb(255, 0xff, 0x80, 0x00));
        // 绘制价格数字
        canvas.drawText("¥ " + textPrice, labelX + pt.measureText(textLabel), labelY, pt);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        // 保存图片到文件
        ImageFileUtils.saveBitmap(StoragePaths.fileDir, hashKey, canvasBitmap, "PNG");

        return canvasBitmap;
    }
}
