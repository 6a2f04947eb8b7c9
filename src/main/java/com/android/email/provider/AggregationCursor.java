/*
 * Wraps a query cursor and, depending on the integer mode fixed at construction, copies per-row
 * summary data into a map the caller supplies. In modes 2 and 4 each row becomes an
 * AggregationInfo built from whichever flag, count, flags, messageIds and mailboxCount columns
 * exist, keyed by subjectIdentifies (mode 2) or messageType (mode 4). In mode 1 each row's _count
 * is keyed by subjectIdentifies. Both loaders walk from the first row to past the last, so the
 * cursor's position changes.
 */
package com.android.email.provider;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.TextUtils;

import com.android.email.providers.Conversation;
import com.android.email.providers.ConversationInfo;

import java.util.HashMap;

/**
 * 对会话列表里的数据库信息进行汇总的 Cursor
 */
public class AggregationCursor extends CursorWrapper {
    private int mode;

    public AggregationCursor(Cursor cursor, int mode) {
        super(cursor);
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void loadAggregationInfo(HashMap<Long, ConversationInfo.AggregationInfo> infomap) {
        // Any other mode leaves the map untouched.
        if( mode != 2 && mode != 4){
            return;
        }
        if(!this.moveToFirst()){
            return ;
        }
        do {
            // Each column is looked up again per row and skipped when absent (index -1), so the
            // cursor may carry any subset of them.
            int colIndex;
            ConversationInfo.AggregationInfo info = new ConversationInfo.AggregationInfo();
            if((colIndex = this.getColumnIndex("flagAttachment")) != -1) {
                if(this.getInt(colIndex) != 0) {
                    info.addFlag(4);
                }
            }

            if((colIndex = this.getColumnIndex("flagRead")) != -1) {
                if(this.getInt(colIndex) != 0) {
                    info.addFlag(1);
                }
            }

            if((colIndex = this.getColumnIndex("flagFavorite")) != -1) {
                if(this.getInt(colIndex) != 0) {
                    info.addFlag(2);
                }
            }

            if((colIndex = this.getColumnIndex("_count")) != -1) {
                info.setCount(this.getInt(colIndex));
            }

            if((colIndex = this.getColumnIndex("flags")) != -1) {
                info.setFlags(Conversation.parseFlags(getString(colIndex)));
            }

            if((colIndex = this.getColumnIndex("messageIds")) != -1) {
                String itemids = this.getString(colIndex);
                if(!TextUtils.isEmpty(itemids)) {
                    info.setMessageIds(itemids);
                }
            }

            // A mailboxCount above 1, e.g. 2, adds flag 8; 0 or 1 adds nothing.
            if((colIndex = this.getColumnIndex("mailboxCount")) != -1 && this.getInt(colIndex) > 1) {
                info.addFlag(8);
            }

            // Rows lacking the key column are dropped, and a repeated key keeps the later row's
            // info.
            if(mode == 2) {
                if((colIndex = this.getColumnIndex("subjectIdentifies")) != -1) {
                    infomap.put(Long.valueOf(this.getLong(colIndex)), info);
                }
            }else if(mode == 4){
                if((colIndex = this.getColumnIndex("messageType")) != -1) {
                    infomap.put(Long.valueOf(this.getLong(colIndex)), info);
                }
            }
        } while(this.moveToNext());
    }

    public void loadCountsBySubject(HashMap<Long, Integer> countmap){
        if(countmap == null){
            return ;
        }
        if(mode != 1){
            return ;
        }
        if(!this.moveToFirst()){
            return ;
        }
        do {
            // Neither column index is checked for -1 here, so this mode expects both columns to be
            // present.
            long identifiesId = this.getLong(this.getColumnIndex("subjectIdentifies"));
            int count = this.getInt(this.getColumnIndex("_count"));
            // A repeated subject id overwrites the earlier count.
            countmap.put(identifiesId,count);
        } while(this.moveToNext());
    }
}
