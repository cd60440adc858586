/*
 * Draws four-character captcha images from a pool of 62 letters and digits. One shared instance
 * keeps the last drawn text, so getCode() always matches the most recent createBitmap() and holds
 * no code before the first one.
 */
package com.valbeno.android.valbeno.Tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 注册页的图形验证码：每次createBitmap()画一个新的4位验证码（数字和字母），getCode()取最后画的那个。
 */
public class CodeUtil {
    private static final char[] CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final int CODE_LENGTH = 4;
    private static final int WIDTH = 160;
    private static final int HEIGHT = 60;
    private static final int FONT_SIZE = 40;

    private static CodeUtil instance;

    private final Random random = new Random();
    private String code = "";

    public static synchronized CodeUtil getInstance() {
        if (instance == null)
            instance = new CodeUtil();
        return instance;
    }

    public Bitmap createBitmap() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            builder.append(CHARS[random.nextInt(CHARS.length)]);
        }
        // This overwrites the previous code, so an older image no longer matches getCode().
        code = builder.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(FONT_SIZE);
        paint.setFakeBoldText(true);
        int step = WIDTH / (CODE_LENGTH + 1);
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Keeping each channel below 150 makes every letter dark against the light grey
            // background.
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            // step is 160/5 = 32, so letter i starts at 16 + 32i plus 0–15 px of jitter. That
            // gives spans of 16–31, 48–63, 80–95 and 112–127, leaving room before the right edge.
            float x = step / 2 + i * step + random.nextInt(step / 2);
            // The baseline is 30 + 13 plus −5 to +4, so it falls between 38 and 47 px for the
            // 40-px text.
            float y = HEIGHT / 2 + FONT_SIZE / 3 + random.nextInt(10) - 5;
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }
}
