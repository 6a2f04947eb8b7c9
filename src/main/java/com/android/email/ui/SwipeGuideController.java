package com.android.email.ui;

/**
 * Declares no members, so implementing it adds no methods to a class.
 */
public interface SwipeGuideController {
}
