/*
 * Draws a spectrum around the horizontal middle of the view, where each value from setWaveData
 * becomes a bar or point whose distance from the middle grows with its magnitude. The upper half
 * points up and the lower half down. setStyle and setWaveData store their input and call
 * invalidate, and onDraw then redraws both halves from the stored array through drawHalf, which
 * reuses one Paint and one Path for both.
 */
package com.altadex.popularization.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音频谱：上半部分和下半部分各按自己的样式画 setWaveData 给的频谱幅度（0~127）
 */
public class AudioView extends View {
    private static final int LUMP_COUNT = 64; // 只画前 64 个频点（语音所在的低频）

    public enum ShowStyle {
        /**
         * STYLE_ALL draws filled bars plus the line, STYLE_WAVE only the line, STYLE_HOLLOW_LUMP
         * only outlined bars, and STYLE_NOTHING skips the half.
         */
        STYLE_ALL, STYLE_NOTHING, STYLE_WAVE, STYLE_HOLLOW_LUMP;

        /** 按名称取样式，未知名称为 STYLE_NOTHING */
        public static ShowStyle getStyle(String name) {
            for (ShowStyle style : values()) {
                if (style.name().equals(name)) return style;
            }
            return STYLE_NOTHING;
        }
    }

    private ShowStyle upStyle = ShowStyle.STYLE_HOLLOW_LUMP;
    private ShowStyle downStyle = ShowStyle.STYLE_WAVE;
    /**
     * Stored as the reference passed in; nothing is drawn while it is null or empty.
     */
    private byte[] waveData;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Pixels per dp, used to scale strokes: bar outlines are one dp wide and the wave line two.
     */
    private final float density;

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#3F8CFF"));
        density = getResources().getDisplayMetrics().density;
    }

    public void setStyle(ShowStyle upStyle, ShowStyle downStyle) {
        this.upStyle = upStyle;
        this.downStyle = downStyle;
        invalidate();
    }

    public ShowStyle getUpStyle() {
        return upStyle;
    }

    public ShowStyle getDownStyle() {
        return downStyle;
    }

    public void setWaveData(byte[] data) {
        waveData = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveData == null || waveData.length == 0) return;
        drawHalf(canvas, upStyle, -1);
        drawHalf(canvas, downStyle, 1);
    }

    // direction -1 向上画，1 向下画
    private void drawHalf(Canvas canvas, ShowStyle style, int direction) {
        if (style == ShowStyle.STYLE_NOTHING) return;
        float middle = getHeight() / 2f;
        // Each of the drawn values gets an equal slice of the width; 32 values on a 640-pixel view
        // give slices of 20 pixels.
        int count = Math.min(waveData.length, LUMP_COUNT);
        float width = getWidth() / (float) count;
        path.reset();
        for (int i = 0; i < count; i++) {
            // Magnitude over 128 scales the offset from the middle: with middle 100, a value of 64
            // gives y 50 in the upper half and 150 in the lower; Math.abs makes negative bytes
            // draw like positive ones.
            float y = middle + direction * Math.abs(waveData[i]) / 128f * middle;
            float x = i * width;
            if (style != ShowStyle.STYLE_WAVE) {
                paint.setStyle(style == ShowStyle.STYLE_HOLLOW_LUMP ? Paint.Style.STROKE : Paint.Style.FILL);
                paint.setStrokeWidth(density);
                // Insetting each bar by one pixel on both sides leaves a two-pixel gap between
                // neighbours, and min/max keep top above bottom in either direction.
                canvas.drawRect(x + 1, Math.min(middle, y), x + width - 1, Math.max(middle, y), paint);
            }
            // The line joins the slice centres, starting its contour at the first point.
            if (i == 0) path.moveTo(x + width / 2, y);
            else path.lineTo(x + width / 2, y);
        }
        if (style != ShowStyle.STYLE_HOLLOW_LUMP) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            canvas.drawPath(path, paint);
        }
    }
}
