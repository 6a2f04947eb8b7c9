package com.velberia.email;

/**
 * A VIP ad (AdClient.parseAdData's type 10): the common ad fields alone.
 */
public class VipAd extends AdData {
}
