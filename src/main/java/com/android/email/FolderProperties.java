/*
 * Turns mailbox types and the negative ids of combined views into display names, icons, list
 * counts and yes-or-no display tests. One lazily built shared instance holds the application
 * context and looks up string and drawable resources on each call; the static helpers need no
 * instance. A name is the combined id's summary if it has one, else the type's name, else the
 * caller's default. Icons come from dedicated drawables for combined ids and otherwise from a
 * per-type array resource, which is recycled after each lookup.
 */
package com.android.email;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.google.common.base.Preconditions;

public final class FolderProperties {
    /**
     * Shared instance; getInstance builds it, and clearInstance and setInitInstance drop it.
     */
    private static FolderProperties instance;
    private final Context appContext;

    /**
     * Keeps only the first caller's context, as its application context; later calls get the same
     * object whatever context they pass.
     */
    public static synchronized FolderProperties getInstance(Context context) {
        if (instance == null) {
            instance = new FolderProperties(context);
        }
        return instance;
    }

    /**
     * Returns a message count, not an id: unread messages of type 0 mailboxes for -2 and -3, all
     * messages of type 1 mailboxes for -8 and of type 2 for -9, and favorite messages for -5.
     */
    public static int getMailboxIdForFolder(Context context, long mailboxCombinedId) {
        // Ids of -1 and up fail this check; other ids below -1, such as -4 or -10, reach the throw
        // at the end.
        Preconditions.checkState(mailboxCombinedId < -1);
        if (mailboxCombinedId == -2 || mailboxCombinedId == -3) {
            return Mailbox.getUnreadCountByType(context, 0);
        }
        if (mailboxCombinedId == -8) {
            return Mailbox.getMessageCountByType(context, 1);
        }
        if (mailboxCombinedId == -9) {
            return Mailbox.getMessageCountByType(context, 2);
        }
        if (mailboxCombinedId == -5) {
            return EmailContent.Message.getFavoriteMessageCount(context);
        }
        throw new IllegalStateException("Invalid mailbox ID");
    }

    private FolderProperties(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Clears the shared field, not this object, so the next getInstance builds a new one.
     */
    public void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Example: a type 6 row with id 12 and default "Work" gets no summary for 12 and no name for
     * 6, so "Work" comes back; a type 0 row gets its type's name over its default.
     */
    public String getDisplayNameOrDefault(int type, long combinedId, String defaultDisplayName) {
        String displayName = getDisplayNameForType(type, combinedId);
        return displayName == null ? defaultDisplayName : displayName;
    }

    /** The combined view's summary, else the type's name; null when neither exists (the caller keeps its own name). */
    public String getDisplayName(int type, long combinedId) {
        return getDisplayNameForType(type, combinedId);
    }

    public String getDisplayNameFromCursor(Cursor cursor) {
        return getDisplayNameOrDefault(cursor.getInt(cursor.getColumnIndex("type")), cursor.getLong(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("displayName")));
    }

    private String getDisplayNameForType(int type, long combinedId) {
        // The summary wins over the type name: id -2 gets its summary string whatever type is
        // passed.
        String name = getSummaryForId(combinedId);
        return name == null ? getNameForType(type) : name;
    }

    public String getSummaryForId(long id) {
        // Zero means no match, since a generated resource id is never zero; ids with no branch,
        // such as -7 or any id of 0 and up, give null.
        int summaryRes = 0;
        if (id == -2) {
            summaryRes = R.string.account_folder_list_summary_inbox;
        } else if (id == -5) {
            summaryRes = R.string.account_folder_list_summary_starred;
        } else if (id == -9) {
            summaryRes = R.string.account_folder_list_summary_outbox;
        } else if (id == -3) {
            summaryRes = R.string.account_folder_list_summary_unread;
        } else if (id == -4) {
            summaryRes = R.string.account_folder_list_summary_vip;
        } else if (id == -10) {
            summaryRes = R.string.account_folder_list_summary_userfolder;
        } else if (id == -6) {
            summaryRes = R.string.account_folder_list_summary_reminded;
        } else if (id == -8) {
            summaryRes = R.string.account_folder_list_summary_drafts;
        }
        return summaryRes != 0 ? this.appContext.getString(summaryRes) : null;
    }

    public String getNameForType(int type) {
        // Types with no branch, such as 5 or 6, give null, so the caller's own name is kept.
        int v2DescrId = 0;
        if (type == 0) {
            v2DescrId = R.string.mailbox_name_display_inbox;
        } else if (type == 1) {
            v2DescrId = R.string.mailbox_name_display_drafts;
        } else if (type == 2) {
            v2DescrId = R.string.mailbox_name_display_outbox;
        } else if (type == 3) {
            v2DescrId = R.string.mailbox_name_display_sent;
        } else if (type == 4) {
            v2DescrId = R.string.mailbox_name_display_trash;
        } else if (type == 7) {
            v2DescrId = R.string.mailbox_name_display_junk;
        } else if (type == 8) {
            v2DescrId = R.string.mailbox_name_display_search;
        }
        return v2DescrId != 0 ? this.appContext.getString(v2DescrId) : null;
    }

    /**
     * The count a folder list shows for a mailbox: all its messages for the drafts and the outbox, none for the sent
     * mail and the trash, its unread ones otherwise.
     */
    public int getMessageCount(int type, int unreadCount, int messageCount) {
        switch (type) {
            case Mailbox.TYPE_DRAFTS:
            case Mailbox.TYPE_OUTBOX:
                return messageCount;
            case Mailbox.TYPE_SENT:
            case Mailbox.TYPE_TRASH:
                return 0;
            default:
                return unreadCount;
        }
    }

    /** A mailbox's icon for a list: the program has one icon set, so the folder's flags and the theme change none. */
    public Drawable getIcon(int type, long id, int mailboxFlags, boolean darkTheme) {
        return getIcon(type, id, 0);
    }

    public Drawable getIcon(int type, long id, int iconSet) {
        // Stays null unless iconSet is 0, so any other set falls past every branch and the
        // fallback and returns null.
        TypedArray icons = null;
        try {
            if (iconSet == 0) {
                icons = this.appContext.getResources().obtainTypedArray(R.array.mailbox_display_icons_normal);
                if (id == -2) {
                    return this.appContext.getResources().getDrawable(R.drawable.ic_sidebar_inbox);
                }
                if (id == -5) {
                    return this.appContext.getResources().getDrawable(R.drawable.ic_sidebar_star);
                }
                if (id == -8) {
                    // Ids -8 and -9 reuse array entries 1 and 2, the same entries types 1 and 2
                    // get in the fallback.
                    return icons.getDrawable(1);
                }
                if (id == -9) {
                    return icons.getDrawable(2);
                }
                if (id == -3) {
                    return this.appContext.getResources().getDrawable(R.drawable.ic_sidebar_unread);
                }
                if (id == -4) {
                    return this.appContext.getResources().getDrawable(R.drawable.ic_sidebar_vip);
                }
                if (id == -7) {
                    return this.appContext.getResources().getDrawable(R.drawable.ic_sidebar_attachment);
                }
                // Checked before id -6, so a type 5 or 7 row with id -6 gets the folder icon.
                if (type == 5 || type == 7) {
                    return this.appContext.getResources().getDrawable(R.drawable.ic_sidebar_folder);
                }
                if (id == -6) {
                    return this.appContext.getResources().getDrawable(R.drawable.ic_sidebar_todo);
                }
            }
            // Fall back to the per-type icon from the normal icon set
            if (icons != null && type >= 0 && type < icons.length()) {
                // Example: type 3 takes array entry 3; an entry with no resource gives the default
                // -1 and so no icon.
                int iconId = icons.getResourceId(type, -1);
                if (iconId == -1) {
                    return null;
                }
                return this.appContext.getResources().getDrawable(iconId);
            }
            return null;
        } finally {
            // Runs on every return in the try, the early ones too, so each call recycles its array
            // once.
            if (icons != null) {
                icons.recycle();
            }
        }
    }

    public int getDisplayedCountFromCursor(Cursor cursor) {
        return getDisplayedCount(cursor.getInt(cursor.getColumnIndex("type")), cursor.getInt(cursor.getColumnIndex("unreadCount")), cursor.getInt(cursor.getColumnIndex("messageCount")));
    }

    public static boolean isDisplayableFolder(long combinedId, int type) {
        // Either test is enough: a type 6 row passes only with a listed id such as -10, and a type
        // 257 row passes with any id.
        return type == 0 || type == 1 || type == 2 || type == 3 || type == 4 || type == 8 || type == 257 || type == 65 || type == 66 || combinedId == -2 || combinedId == -5 || combinedId == -8 || combinedId == -9 || combinedId == -3 || combinedId == -4 || combinedId == -7 || combinedId == -10 || combinedId == -6;
    }

    public static boolean isCountedFolder(long combinedId) {
        return combinedId == -3 || combinedId == -4 || combinedId == -6 || combinedId == -5;
    }

    public int getDisplayedCount(int type, int unreadCount, int messageCount) {
        // Unlike getMessageCount, types 1, 2, 3 and 8 show 0, and all others, type 4 included,
        // show the unread count.
        if (type == 1 || type == 2 || type == 3 || type == 8) {
            return 0;
        }
        return unreadCount;
    }

    /** Drops the shared instance (the language may have changed): the next use builds it again. */
    public static synchronized void setInitInstance() {
        instance = null;
    }

    /**
     * The mailbox tree's icon of a folder: the program has one icon set, so an open or closed, selected or
     * plain folder shows its type's icon (the plain folder where the type has none).
     */
    public Drawable getIcon(int type, long id, boolean closed, boolean selected) {
        Drawable icon = getIcon(type, id, 0);
        return icon != null ? icon : this.appContext.getResources().getDrawable(R.drawable.email_folder_normal);
    }

    /** The folding mark of a folder with subfolders: plus while closed, minus while open, none otherwise. */
    public Drawable getHierarchyIcon(int type, long id, boolean collapsed, boolean expanded) {
        // Collapsed is checked first, so it wins when both flags are set.
        if (collapsed) {
            return this.appContext.getResources().getDrawable(R.drawable.folder_plus);
        }
        return expanded ? this.appContext.getResources().getDrawable(R.drawable.folder_minus) : null;
    }
}
