/*
 * Inflates its own layout into itself, reads the navTitle attribute, and hooks the back and right
 * views to listener fields. Clicks read those fields at click time, so listeners can be set or
 * replaced at any point after construction, and a null listener makes a click do nothing. The
 * right view's visibility changes only through hideRight.
 */
package com.altadex.popularization.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.altadex.popularization.R;

/**
 * Each screen's title bar: back button (shown once a back listener is set), title (navTitle
 * attribute or setTitle) and a right button that hideRight shows or hides (hidden at first).
 */
public class CCNavBar extends FrameLayout {
    private final TextView tvTitle;
    private final View btRight;
    private TitleOnClickListener titleOnClickListener;
    private TitleRightOnClickListener titleRightOnClickListener;

    public CCNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the layout's views as children of this frame, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.view_ccnavbar, this, true);
        setBackgroundColor(Color.parseColor("#1E88E5"));
        // 48 dp converted to pixels by screen density, for example 48 × 2.0 = 96 px on a density-2
        // screen.
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        tvTitle = findViewById(R.id.nav_title);
        btRight = findViewById(R.id.nav_right);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CCNavBar);
        tvTitle.setText(a.getString(R.styleable.CCNavBar_navTitle));
        // A TypedArray must be recycled after reading. A missing navTitle gives null, which leaves
        // the title empty.
        a.recycle();
        findViewById(R.id.nav_back).setOnClickListener(v -> {
            if (titleOnClickListener != null) {
                titleOnClickListener.onBackClick();
            }
        });
        btRight.setOnClickListener(v -> {
            if (titleRightOnClickListener != null) {
                titleRightOnClickListener.onRightClick();
            }
        });
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void hideRight(boolean hide) {
        btRight.setVisibility(hide ? GONE : VISIBLE);
    }

    public void setOnTitleClickListener(TitleOnClickListener listener) {
        titleOnClickListener = listener;
        findViewById(R.id.nav_back).setVisibility(listener == null ? GONE : VISIBLE);
    }

    public void setOnTitleRightOnClickListener(TitleRightOnClickListener listener) {
        titleRightOnClickListener = listener;
    }

    public interface TitleOnClickListener {
        void onBackClick();
    }

    public interface TitleRightOnClickListener {
        void onRightClick();
    }
}
