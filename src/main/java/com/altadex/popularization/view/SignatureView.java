/*
 * Collects one Path from touch events and draws it with a black round-capped stroke 8 pixels wide.
 * Each finger-down starts a new sub-path and each move adds a straight segment, so strokes build
 * up in the same path until clear. isEmpty, clear and getBitmap let a caller check, reset or
 * export the drawing.
 */
package com.altadex.popularization.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手写签名板：手指划过的轨迹画成黑色笔画。
 */
public class SignatureView extends View {
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean signed;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            path.moveTo(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            path.lineTo(event.getX(), event.getY());
            // Only a move counts as signing, so a tap that never moves leaves isEmpty true.
            signed = true;
        }
        invalidate();
        // Returning true claims the gesture, so the view keeps receiving the move events that
        // follow the down.
        return true;
    }

    public boolean isEmpty() {
        return !signed;
    }

    public void clear() {
        path.reset();
        signed = false;
        invalidate();
    }

    // 白底签名图片
    public Bitmap getBitmap() {
        // Clamps each side to at least 1 because createBitmap rejects zero sizes, as happens
        // before the view is laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }
}
