package com.velberia.email;

/**
 * A picture ad (AdClient.parseAdData's type 4): the common ad fields alone.
 */
public class PicAd extends AdData {
}
