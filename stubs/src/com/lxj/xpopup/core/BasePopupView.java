// Stand-in for XPopup's com.lxj.xpopup.core.BasePopupView: shows its content (getImplLayoutId) in a
// PopupWindow by the anchor view, above it for PopupPosition.Top, below it otherwise; a touch
// outside or back dismisses it; the shadow background dims the screen behind it.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.SimpleCallback;

public abstract class BasePopupView extends FrameLayout {
    private View anchor;
    private boolean shadowBg;
    private PopupPosition position;
    private SimpleCallback callback;
    private PopupWindow window;

    public BasePopupView(Context context) {
        super(context);
    }

    protected abstract int getImplLayoutId();

    // Called once, after the content is inflated.
    protected void onCreate() {
    }

    public void setup(View anchor, boolean shadowBg, PopupPosition position, SimpleCallback callback) {
        this.anchor = anchor;
        this.shadowBg = shadowBg;
        this.position = position;
        this.callback = callback == null ? new SimpleCallback() : callback;
    }

    public BasePopupView show() {
        if (window != null && window.isShowing()) {
            return this;
        }
        if (window == null) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            onCreate();
            window = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setOutsideTouchable(true);
            window.setOnDismissListener(() -> {
                if (shadowBg) {
                    dim(1f);
                }
                callback.onDismiss();
            });
        }
        callback.beforeShow();
        int yOff = 0;
        // Only Top moves the popup; any other position shows it below the anchor, while the
        // library also places popups left, right and below.
        if (position == PopupPosition.Top) {
            measure(MeasureSpec.makeMeasureSpec(anchor.getRootView().getWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            yOff = -(anchor.getHeight() + getMeasuredHeight());
        }
        window.showAsDropDown(anchor, 0, yOff);
        if (shadowBg) {
            // Dims the activity's whole window, unlike the library, which tints a shadow layer
            // behind the popup.
            dim(0.5f);
        }
        callback.onShow();
        return this;
    }

    public void dismiss() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    private void dim(float alpha) {
        if (getContext() instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) getContext()).getWindow().setAttributes(lp);
        }
    }
}
