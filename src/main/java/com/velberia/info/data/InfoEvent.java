package com.velberia.info.data;

/**
 * A queued sync request. The handler stores the parsed result in data, and callback may be null.
 */
public class InfoEvent {
    public int type;
    public Object data;
    public InfoSyncCallback callback;

    public final static int TYPE_INFO_LOAD_TOP = 0x2C5;
    public final static int TYPE_INFO_LOAD_ENTRANCE = 0x2C4;
    public final static int TYPE_LOAD_DRAWER_AD = 0x2C6;
    /** The news list's articles: the first page, the newer ones, the older ones (the pages send these numbers). */
    public final static int TYPE_INFO_LOAD_FIRST = 100;
    public final static int TYPE_INFO_LOAD_LATEST = 101;
    public final static int TYPE_INFO_LOAD_OLDER = 102;
    public final static int TYPE_INFO_LOAD_BANNER = 705;
    public final static int TYPE_INFO_SUBSCRIBE = 802;

    public InfoEvent(int type, Object data, InfoSyncCallback callback) {
        this.type = type;
        this.data = data;
        this.callback = callback;
    }
}
