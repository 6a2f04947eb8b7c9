package com.velberia.KSO.stat;

import com.velberia.KSO.stat.CustomEvent.ClientDefinedCustomEvent;

import java.util.List;

/**
 * The statistics module's shared state (the KSO statistics SDK is not in the tree; this is written from its
 * callers): its log tag and the custom events the app defines, which the upload takes along (none unless the
 * app sets them).
 */
public class KSOStat {
    public static final String TAG = "KSOStat";

    public static List<ClientDefinedCustomEvent> mClientDefinedCustomEventList;
}
