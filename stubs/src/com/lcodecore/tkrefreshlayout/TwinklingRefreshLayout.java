// Stands in for TwinklingRefreshLayout of the TwinklingRefreshLayout library (not served by any
// registry here): a layout around one scrolling list; pulling down at its top refreshes, pulling
// up at its end loads more, until the caller finishes the refresh or the load.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private RefreshListenerAdapter listener;
    private boolean refreshing, loading;
    private float downY;
    private final int slop;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    /** Refreshes once the layout is on screen. */
    public void startRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                pulled(slop + 1);
            }
        });
    }

    public void finishRefreshing() {
        refreshing = false;
    }

    public void finishLoadmore() {
        loading = false;
    }

    private View list() {
        return getChildAt(0);
    }

    /** A pull of dy pixels (down > 0, up < 0) that the list cannot follow. */
    private boolean canPull(float dy) {
        return Math.abs(dy) > slop && list() != null && !list().canScrollVertically(dy > 0 ? -1 : 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && canPull(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            pulled(ev.getY() - downY);
        }
        return true;
    }

    private void pulled(float dy) {
        if (listener == null || refreshing || loading || !canPull(dy)) {
            return;
        }
        if (dy > 0) {
            refreshing = true;
            listener.onRefresh(this);
        } else {
            loading = true;
            listener.onLoadMore(this);
        }
    }
}
