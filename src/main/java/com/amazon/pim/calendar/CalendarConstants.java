/*
 * Shared bit-flag constants and view-type keys for the calendar screens.
 */
package com.amazon.pim.calendar;

import android.util.SparseArray;

public class CalendarConstants {

    /**
     * Single-bit values (1, 2, 4, 8, 16, 256), so several can be combined with | and tested with
     * &.
     */
    public static final long EXTRA_GOTO_DATE        = 1;
    public static final long EXTRA_GOTO_TIME        = 1 << 1;
    public static final long EXTRA_GOTO_BACK_TO_PREVIOUS = 1 << 2;
    public static final long EXTRA_GOTO_TODAY       = 1 << 3;
    public static final long EXTRA_CREATE_ALL_DAY   = 1 << 4;
    public static final long EXTRA_PREF_WEEK_START  = 1 << 8;
    
    /**
     * EventType values are distinct single bits from 1 to 512; the first four take their values
     * from the EXTRA_GOTO constants.
     */
    public interface EventType {
        public static final long CREATE_EVENT = EXTRA_GOTO_DATE; 
        public static final long EDIT_EVENT = EXTRA_GOTO_TIME;
        public static final long DELETE_EVENT = EXTRA_GOTO_BACK_TO_PREVIOUS;
        public static final long GO_TO = EXTRA_GOTO_TODAY;
        public static final long EVENTS_CHANGED = 1 << 4;
        public static final long SEARCH = 1 << 5;
        public static final long USER_HOME = 1 << 6;
        public static final long UPDATE_TITLE = 1 << 7;
        public static final long PREFERENCE_CHANGED = 1 << 8;
        public static final long TIMEZONE_CHANGED = 1 << 9;
    }
    
    public static enum ViewType {
        DETAIL  (-1),
        CURRENT (0),
        AGENDA  (1),
        DAY     (2),
        WEEK    (3),
        MONTH   (4),
        EDIT    (5);

        public final int key;
        ViewType(int key){
            this.key = key;
        }

        /**
         * Enum static fields initialize after the constants, so values() is complete when this
         * block runs; getViewTypeByKey returns null for any key outside -1 to 5.
         */
        private static final SparseArray<ViewType> sViewTypeMap = new SparseArray<ViewType>(values().length);
        static {
            for(ViewType type : ViewType.values()){
                sViewTypeMap.put(type.key, type);
            }
        }

        public static ViewType getViewTypeByKey(int key){
            return sViewTypeMap.get(key);
        }
    }
}
