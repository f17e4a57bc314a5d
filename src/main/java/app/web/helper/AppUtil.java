/*
 * Static helpers: weight tables filled once when the class loads, a signature appended to a byte
 * buffer, a date watermark drawn onto a copy of a bitmap, a cache-busting URL parameter and a
 * mobile number check. The signature and watermark read the version, device id, timestamp and
 * resources through MyApplication.instance, so that instance must be set first.
 */
package app.web.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.dordara.app.web.MyApplication;
import com.dordara.app.web.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtil {
    /**
     * Maps each digit character to its own value, lower-case letters to 1–9 and upper-case letters
     * to 10–30. A letter missing from the table, such as 'i' or 'O', makes get return null, which
     * throws if unboxed to int.
     */
    public static Map<Character, Integer> charWeights = new HashMap<Character, Integer>();
    /**
     * Keys are 1–8 and 10–17; 9 has no entry.
     */
    public static Map<Integer, Integer> digitWeights = new HashMap<Integer, Integer>();

    static {

        for (int i = 0; i < 10; i++) {
            charWeights.put(String.valueOf(i).charAt(0), i);
        }

        charWeights.put('a', 1);
        charWeights.put('b', 2);
        charWeights.put('c', 3);
        charWeights.put('d', 4);
        charWeights.put('e', 5);
        charWeights.put('f', 6);
        charWeights.put('g', 7);
        charWeights.put('h', 8);
        charWeights.put('j', 1);
        charWeights.put('k', 2);
        charWeights.put('l', 3);
        charWeights.put('m', 4);
        charWeights.put('n', 5);
        charWeights.put('p', 7);
        charWeights.put('r', 9);
        charWeights.put('s', 2);
        charWeights.put('t', 3);
        charWeights.put('u', 4);
        charWeights.put('v', 5);
        charWeights.put('w', 6);
        charWeights.put('x', 7);
        charWeights.put('y', 8);
        charWeights.put('z', 9);

        charWeights.put('A', 10);
        charWeights.put('B', 11);
        charWeights.put('C', 12);
        charWeights.put('D', 13);
        charWeights.put('E', 14);
        charWeights.put('F', 15);
        charWeights.put('G', 16);
        charWeights.put('H', 17);
        charWeights.put('J', 18);
        charWeights.put('K', 19);
        charWeights.put('L', 20);
        charWeights.put('M', 21);
        charWeights.put('N', 22);
        charWeights.put('P', 23);
        charWeights.put('Q', 24);
        charWeights.put('R', 25);
        charWeights.put('T', 26);
        charWeights.put('U', 27);
        charWeights.put('W', 28);
        charWeights.put('X', 29);
        charWeights.put('Y', 30);

        digitWeights.put(1, 8);
        digitWeights.put(2, 7);
        digitWeights.put(3, 6);
        digitWeights.put(4, 5);
        digitWeights.put(5, 4);
        digitWeights.put(6, 3);
        digitWeights.put(7, 2);
        digitWeights.put(8, 10);
        digitWeights.put(10, 9);
        digitWeights.put(11, 8);
        digitWeights.put(12, 7);
        digitWeights.put(13, 6);
        digitWeights.put(14, 5);
        digitWeights.put(15, 4);
        digitWeights.put(16, 3);
        digitWeights.put(17, 2);
    }

    /**
     * 附加签名, 格式 gwl + 版本号 + _ + 签名 + _ + 设备id
     *
     * @param baos
     */
    public static void appendSignature(final ByteArrayOutputStream baos) {

        // The hash is taken before anything is written, so it covers only the bytes already in the
        // stream and not the signature itself.
        String encryptedString = MyApplication.instance.md5Salted(baos
                .toByteArray());
        try {
            baos.write(("gwl" + MyApplication.instance.getVersionName()
                    + "_" + encryptedString + "_" + MyApplication.instance
                    .getDeviceId2()).getBytes("UTF-8"));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 添加水印文字
     *
     * @param src
     * @return
     */
    public static Bitmap drawWatermark(Bitmap src, boolean showText, boolean showImage) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src
        // Keeps the first 14 characters of the timestamp; a shorter value makes substring throw.
        String timestamp = MyApplication.instance.currentTimestamp().substring(
                0, 14);
        String dateString = MyApplication.instance.formatDateString(timestamp);
        Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 水印文字大小
        mTextPaint.setTextSize(22);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // 水印颜色
        mTextPaint.setColor(Color.rgb(250, 155, 40));
        mTextPaint.setTextSkewX(0.05f);
        // Holds two floats per character, x then y, as drawPosText expects.
        float[] lines = new float[dateString.length() * 2];
        for (int i = 0; i < lines.length; i++) {
            // Character k sits at index 2k, so its x is w - 210 + 10k and every character shares y
            // = h - 20. For w = 640 the third character (k = 2) starts at x = 450.
            if (i % 2 == 0) {// XY交替
                // 设置文字起点,方向，往前方挪动
                lines[i] = w - 210 + i * 5;
            } else {
                // 控制文字长度高度
                lines[i] = h - 20;
            }
        }

        if (showText) {
            cv.drawPosText(dateString, lines, mTextPaint);
        }
        if (showImage) {
            // The water image is drawn twice: at the top-left corner and aligned to the
            // bottom-right corner.
            cv.drawBitmap(BitmapFactory.decodeResource(MyApplication.instance.getResources(), R.drawable.water),
                    0, 0, null);

            Bitmap water = BitmapFactory.decodeResource(MyApplication.instance.getResources(), R.drawable.water);
            cv.drawBitmap(water, w - water.getWidth(), h - water.getHeight(), null);
        }

        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        return newb;
    }

    /**
     * Appends a parameter "t<ms>=<ms>", using "&" if the URL has a '?' after its first character
     * and "?" otherwise. For example, "a.html" becomes "a.html?t123=123" when the clock reads 123.
     * The two clock reads may differ, so name and value need not match; null returns null and
     * javascript URLs are returned unchanged.
     */
    public static String appendTimestamp(String url) {
        if (url == null) {
            return null;
        }

        if (url.startsWith("javascript")) {
            return url;
        }

        if (url.indexOf("?") > 0) {
            url += "&t";
        } else {
            url += "?t";
        }
        url += System.currentTimeMillis() + "=" + System.currentTimeMillis();
        return url;
    }

    /**
     * 手机号验证
     *
     * @param mobiles
     * @return 验证通过返回true
     */
    public static boolean isPhoneNumber(String mobiles) {
        if (mobiles == null) {
            return false;
        }
        // Accepts exactly 11 digits starting with 1, such as "12345678901". Spaces, a leading "+"
        // or any other length fail.
        Pattern p = Pattern.compile("^1[0-9]{10}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
}
