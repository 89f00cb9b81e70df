/*
 * Draws a QR code for a text string as a square view. setmQrCodeContent stores the text and
 * schedules a redraw. onDraw then encodes the text with ZXing at the measured width, turns the bit
 * matrix into a black and white bitmap and scales it into the square. onMeasure keeps the view
 * square and falls back to 320 dp for an unspecified dimension. The bitmap is rebuilt on every
 * draw and the previous one recycled; onDestroy recycles the last one.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.aliyun.alink.linksdk.tools.ALog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QCodeImage extends View {

    public final static String TAG = "QCodeImage";

    /**
     * Fully opaque ARGB black and white, used for set and unset modules.
     */
    public final static int BLACK = 0xff000000;
    public final static int WHITE = 0xffffffff;

    public QCodeImage(Context context) {
        this(context, null);
    }

    public QCodeImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Bitmap qrBitmap;
    public Paint qrPaint;


    public String mQrCodeContent;
    public int mForceWidth;

    private Bitmap generateQRCodeImage(String text, int w, int h) {
        // Level L is the lowest error correction, which needs the fewest modules. The margin hint
        // of 0 adds no quiet-zone border around the code, and UTF-8 lets non-ASCII text be
        // encoded.
        ErrorCorrectionLevel level = ErrorCorrectionLevel.L;
        ALog.d(TAG, "generateQRCodeImage. text:" + text + " level:" + level + " width:" + w + " height:" + h);

        QRCodeWriter writer = new QRCodeWriter();
        Bitmap bitmap = null;

        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        hints.put(EncodeHintType.MARGIN, 0);
        try {
            BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, w, h, hints);
            // Pixels are row-major, so module (x, y) lands at y * w + x. With w = 100, x = 3 and y
            // = 2 it goes to index 203.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? BLACK : WHITE;
                }
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    private void initView() {
        qrPaint = new Paint();
        qrPaint.setAntiAlias(true);
    }

    private int measure(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Only UNSPECIFIED is replaced with 320 dp; EXACTLY and AT_MOST both use the given spec
        // size.
        if (specMode == MeasureSpec.UNSPECIFIED) {
            specSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320,
                    getResources().getDisplayMetrics());
        }
        return specSize;
    }

    public String getmQrCodeContent() {
        return mQrCodeContent;
    }

    public void onDestroy() {
        // The bitmap is recycled at most once and the field cleared, so a later onDraw builds a
        // fresh one.
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            try {
                qrBitmap.recycle();
                qrBitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The measured width also serves as the height, which onMeasure keeps equal.
        int maxWidth = getMeasuredWidth();
        // With null or empty content nothing is drawn and any earlier bitmap is left in place.
        if (!TextUtils.isEmpty(mQrCodeContent)) {
            // The previous bitmap is recycled before a new one is made, so the view holds one QR
            // bitmap at a time.
            if (qrBitmap != null) {
                qrBitmap.recycle();
                qrBitmap = null;
            }
            qrBitmap = generateQRCodeImage(mQrCodeContent, maxWidth, maxWidth);
            if (qrBitmap != null) {
                RectF position = new RectF(0, 0, maxWidth, maxWidth);
                canvas.drawBitmap(qrBitmap, null, position, qrPaint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measure(widthMeasureSpec);
        int height = measure(heightMeasureSpec);
        // For example, an exact width of 1080 and an AT_MOST height of 900 give a 900 by 900 view.
        width = height = Math.min(width, height);
        setMeasuredDimension(width, height);
    }

    public void setmQrCodeContent(String mQrCodeContent) {
        this.mQrCodeContent = mQrCodeContent;
        // postInvalidate can be called from any thread; the QR image itself is generated in the
        // next onDraw.
        postInvalidate();
    }


}
