/*
 * Hooks HeaderLayoutBehavior calls to drive pulling, release, refreshing and idle states.
 */
package com.velberia.mail.ui.cascadeanim.behavior;

public interface IPullDownRefresh {

    void pull(int maxAllowed, int currentOffset, boolean isTouch);

    boolean isRefreshing();
    boolean release();

    boolean isAtFullHeight();

    boolean isPullEnabled();

    void markIdle();
}
