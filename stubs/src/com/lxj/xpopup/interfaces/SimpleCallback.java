// Stand-in for XPopup's com.lxj.xpopup.interfaces.SimpleCallback: told before the popup shows, once shown, and when dismissed.
package com.lxj.xpopup.interfaces;

public class SimpleCallback {
    public void beforeShow() {
    }

    public void onShow() {
    }

    public void onDismiss() {
    }
}
