// Stand-in for XPopup's com.lxj.xpopup.enums.PopupPosition (the library is not served here): where the popup sits by its anchor.
package com.lxj.xpopup.enums;

public enum PopupPosition {
    Top
}
