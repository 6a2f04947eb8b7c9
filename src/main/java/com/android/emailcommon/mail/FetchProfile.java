package com.android.emailcommon.mail;

import java.util.ArrayList;

/** What a fetch of messages is to load: Items, and the Parts whose bodies are wanted. */
public class FetchProfile extends ArrayList<Fetchable> {

    public enum Item implements Fetchable {
        FLAGS,
        ENVELOPE,
        STRUCTURE,
        BODY_SANE,
        BODY,
        ATTACHMENT,
        ANNOTATION,
    }

    /** The first Part in the list, or null. */
    public Part getFirstPart() {
        for (Fetchable item : this) {
            if (item instanceof Part) {
                return (Part) item;
            }
        }
        return null;
    }
}
