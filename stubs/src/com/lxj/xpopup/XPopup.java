// Stand-in for XPopup's com.lxj.xpopup.XPopup: its Builder sets up a popup view shown by an anchor view.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.SimpleCallback;

public class XPopup {

    public static class Builder {
        private View atView;
        private boolean hasShadowBg = true;
        private PopupPosition position;
        private SimpleCallback callback;

        /**
         * Ignores the context, unlike the library's Builder, which keeps it.
         */
        public Builder(Context context) {
        }

        public Builder atView(View view) {
            atView = view;
            return this;
        }

        public Builder hasShadowBg(boolean shadowBg) {
            hasShadowBg = shadowBg;
            return this;
        }

        public Builder popupPosition(PopupPosition popupPosition) {
            position = popupPosition;
            return this;
        }

        public Builder setPopupCallback(SimpleCallback popupCallback) {
            callback = popupCallback;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.setup(atView, hasShadowBg, position, callback);
            return popupView;
        }
    }
}
