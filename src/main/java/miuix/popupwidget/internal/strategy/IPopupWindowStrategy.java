/*
 * Declares the steps a popup window strategy supplies, namely width, height, layout and key
 * handling, each given the same BodyPartHeader context.
 */
package miuix.popupwidget.internal.strategy;

import popupstrategy.BodyPartHeader;

public interface IPopupWindowStrategy {
    int computeWidth(BodyPartHeader ctx);
    int computeHeight(BodyPartHeader ctx);
    void layoutPopup(BodyPartHeader ctx);
    boolean dispatchKey(int key, BodyPartHeader ctx);
}
