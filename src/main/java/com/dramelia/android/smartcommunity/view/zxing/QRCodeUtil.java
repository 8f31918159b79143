/*
 * Renders strings into Bitmaps: QR codes through QRCodeWriter and CODE_128 barcodes through
 * MultiFormatWriter. Both paths encode into a ZXing BitMatrix and copy it into a row-major ARGB
 * pixel array, using one colour for set modules and another for unset ones. They then fill an
 * ARGB_8888 bitmap from that array, and return null instead of throwing when encoding fails.
 */
package com.dramelia.android.smartcommunity.view.zxing;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeUtil {
    /**
     * Opaque ARGB values: white for unset modules, black for set ones.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    /**
     * Static format shared by every creatBarcode call.
     */
    private static BarcodeFormat barcodeFormat = BarcodeFormat.CODE_128; // 一维码

    /**
     * 默认生成二维码的颜色为白色底部代码为黑色，自定义只需修改样式
     *
     * @param url    需要生成的字符串内容
     * @param width  需要生成的二维码宽
     * @param height 需要生成的二维码高
     * @return 二维码 Bitmap
     */
    public static Bitmap createQRCodeBitmap(String url, int width, int height) {
        // Fixed defaults: UTF-8 text, error correction level "H", margin "2", black modules on
        // white.
        return createQRCodeBitmap(url, width, height, "UTF-8", "H", "2", BLACK, WHITE);
    }

    /**
     * 生成二维码
     *
     * @param content               需要生成的字符串内容
     * @param width                 需要生成的二维码宽
     * @param height                需要生成的二维码高
     * @param character_set         编码方式
     * @param error_correction      纠错等级
     * @param margin                边距
     * @param color_black           黑色色块
     * @param color_white           白色色块
     * @return 二维码 Bitmap
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height, String character_set, String error_correction, String margin, int color_black, int color_white) {
        // Null or empty content and negative width or height return null; a size of zero passes
        // this check.
        if (TextUtils.isEmpty(content))
            return null;
        if (width < 0 || height < 0)
            return null;

        try {
            // Only non-empty hint strings are added, so a null or empty argument leaves the
            // writer's default for that hint.
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // 设置参数
            if (!TextUtils.isEmpty(character_set)) {
                hints.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            if (!TextUtils.isEmpty(error_correction)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Row-major layout at index y * width + x: with width 200 the module at x = 3, y = 2
            // lands at 403. The matrix is read at the requested width and height.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = color_black;
                    } else
                        pixels[y * width + x] = color_white;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 生成一维码
     */
    public static Bitmap creatBarcode(String contents, int desiredWidth, int desiredHeight) {
        BitMatrix bitMatrix = null;
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // Encoded with no hints, and the content is not checked beforehand.
            bitMatrix = multiFormatWriter.encode(contents, barcodeFormat, desiredWidth, desiredHeight);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Null here means the encode call threw.
        if (bitMatrix == null) {
            return null;
        }
        // Sized from the matrix rather than the desired sizes, so the bitmap matches what the
        // writer actually produced.
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; ++y) {
            int offset = y * width;

            for (int x = 0; x < width; ++x) {
                pixels[offset + x] = bitMatrix.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
