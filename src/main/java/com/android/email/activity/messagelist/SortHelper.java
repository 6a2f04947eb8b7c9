/*
 * Decides which sort menu a mailbox gets, and translates between a menu position and a sort type
 * code. getSortDomain classifies the mailbox using hasSender, hasStarredOrFlagged and the account.
 * getSortStringsFromDomain builds that domain's labels, getSortTypeFromIndex turns a chosen
 * position into a type, and getSortIndex turns a stored type back into a position. For each domain
 * the three tables must agree in order. Adding, removing or moving an entry means updating the
 * label array, the position-to-type switch and the type-to-position chain together. Every method
 * is static and keeps no state beyond the Context it is given.
 */
package com.android.email.activity.messagelist;

import android.content.Context;

import com.android.email.Controller;
import com.android.email.R;
import com.android.emailcommon.provider.Mailbox;

/*
 * Sort domains (which sort menu is shown):
 *   0 combined view with sender, 1 combined view without sender,
 *   2 Exchange with sender, 3 other account with sender,
 *   4 Exchange without sender, 5 other account without sender,
 *   6 recently read, 7 Exchange without flag, 8 other account without star.
 *
 * Sort types:
 *   0 date (recent), 1 date (oldest), 2 sender ascending, 3 sender descending,
 *   4 read, 5 starred, 8 priority, 9 flag, 10 meeting request, 11 attachments,
 *   12 subject ascending, 13 subject descending, 14 size, 15 size (largest),
 *   16 read time, 17 to/cc.
 */
public class SortHelper {

    // Negative mailbox ids are special views and are used as the type directly.
    // These types have no sender sorting.
    public static boolean hasSender(Context context, long mailboxId) {
        int mailboxType = 0;
        if (mailboxId < 0) {
            mailboxType = (int) mailboxId;
        } else {
            // Ids of zero or more are resolved through Mailbox.getMailboxType, so only this branch
            // needs a working Context.
            mailboxType = Mailbox.getMailboxType(context, mailboxId);
        }
        // Returns true unless the type is drafts, outbox, sent, 9, -5, -6, -8 or -14. Any other
        // type, including ones not listed anywhere here, counts as having a sender.
        return mailboxType != Mailbox.TYPE_DRAFTS && mailboxType != Mailbox.TYPE_OUTBOX
                && mailboxType != 9
                && mailboxType != Mailbox.TYPE_SENT
                && mailboxType != -5
                && mailboxType != -6
                && mailboxType != -8
                && mailboxType != -14;
    }

    // These types have no starred or flagged sorting.
    public static boolean hasStarredOrFlagged(Context context, long mailboxId) {
        // Resolves the type the same way as hasSender, so the same negative-id rule applies.
        int mailboxType = 0;
        if (mailboxId < 0) {
            mailboxType = (int) mailboxId;
        } else {
            mailboxType = Mailbox.getMailboxType(context, mailboxId);
        }
        // The types excluded here are a subset of those excluded by hasSender. A mailbox without
        // starred or flag sorting therefore also has no sender sorting, and domains 7 and 8 are
        // reached only in getSortDomain's no-sender branches.
        return mailboxType != Mailbox.TYPE_DRAFTS && mailboxType != Mailbox.TYPE_OUTBOX
                && mailboxType != 9;
    }

    /**
     * Produces only 0 to 5, 7 or 8. Domain 6 is never returned here.
     */
    public static int getSortDomain(Context context, long accountId, long mailboxId) {
        // Both checks can query the provider for ids of zero or more, so one call may make two
        // mailbox type lookups.
        final boolean hasSender = hasSender(context, mailboxId);
        final boolean hasStarredOrFlagged = hasStarredOrFlagged(context, mailboxId);
        // Every branch below assigns this. The combined-view account is tested before isExchange,
        // so it gets 0 or 1 whatever its account type and whatever hasStarredOrFlagged says.
        int sortDomain = 0;
        // 1152921504606846976L is the id of the combined view account
        if (hasSender && accountId == 1152921504606846976L) {
            sortDomain = 0;
        } else if (!hasSender && accountId == 1152921504606846976L) {
            sortDomain = 1;
        } else if (Controller.isExchange(accountId)) {
            // For Exchange, a mailbox with a sender gives 2. Without a sender it gives 4 if
            // starred or flag sorting is still allowed, else 7. For example, an outbox fails both
            // checks and gives 7.
            if (!hasSender) {
                if (!hasStarredOrFlagged) {
                    sortDomain = 7;
                } else {
                    sortDomain = 4;
                }
            } else {
                sortDomain = 2;
            }
        } else {
            // Other accounts split the same way into 3, 5 or 8. For example, a drafts mailbox
            // gives 8.
            if (!hasSender) {
                if (!hasStarredOrFlagged) {
                    sortDomain = 8;
                } else {
                    sortDomain = 5;
                }
            } else {
                sortDomain = 3;
            }
        }
        return sortDomain;
    }

    /**
     * Labels are read from resources on every call, so they follow the current locale. Each
     * array's order is the position numbering that getSortTypeFromIndex and getSortIndex use for
     * the same domain.
     */
    public static String[] getSortStringsFromDomain(Context context, int mSortDomain) {
        final String DATE_RECENT_STRING = context.getString(R.string.date_recent);
        final String DATE_ARRIVAL_STRING = context.getString(R.string.date_oldest);
        final String FROM_ASC_STRING = context.getString(R.string.sender_ascending);
        final String FROM_DESC_STRING = context.getString(R.string.sender_descending);
        final String READ_STRING = context.getString(R.string.read_unread_action);
        final String STARRED_STRING = context.getString(R.string.account_folder_list_summary_starred);
        final String ATTA_FIRST_STRING = context.getString(R.string.attachments_action);
        final String PRIORITY_STRING = context.getString(R.string.priority);
        final String FLAG_STRING = context.getString(R.string.follow_up_flag_option_title);
        final String MEETING_STRING = context.getString(R.string.message_type_meeting_request);
        final String TOCC_STRING = context.getString(R.string.sort_by_tocc);
        final String SUBJECT_ASC_STRING = context.getString(R.string.subject_ascending);
        final String SUBJECT_DESC_STRING = context.getString(R.string.subject_descending);
        final String SIZE_ARR_STRING = context.getString(R.string.email_sort_size);
        final String SIZE_DESC_STRING = context.getString(R.string.email_sort_size_largest);
        final String DATE_RECENTLY_STRING = context.getString(R.string.readtime_recent);
        // For example, position 5 here is the attachments label. getSortTypeFromIndex(0, 5) gives
        // type 11, and getSortIndex(0, 11) gives 5 back.
        final String[] SORT_TYPE_COMBINED_WITH_SENDER_MENU = {
                DATE_RECENT_STRING,
                DATE_ARRIVAL_STRING,
                FROM_ASC_STRING,
                FROM_DESC_STRING,
                READ_STRING,
                ATTA_FIRST_STRING,
                PRIORITY_STRING,
                SUBJECT_ASC_STRING,
                SUBJECT_DESC_STRING,};

        final String[] SORT_TYPE_COMBINED_WITHOUT_SENDER_MENU = {
                DATE_RECENT_STRING,
                DATE_ARRIVAL_STRING,
                READ_STRING,
                ATTA_FIRST_STRING,
                PRIORITY_STRING,
                SUBJECT_ASC_STRING,
                SUBJECT_DESC_STRING,};

        // The longest menu, with 14 entries at positions 0 to 13. The Exchange menus add
        // meeting-request and size entries, plus flag where it is allowed. The non-Exchange menus
        // add starred where allowed. To/cc appears only in this menu and the domain 3 one.
        final String[] SORT_TYPE_NORMAL_EAS_WITH_SENDER_MENU = {
                DATE_RECENT_STRING,
                DATE_ARRIVAL_STRING,
                FROM_ASC_STRING,
                FROM_DESC_STRING,
                READ_STRING,
                PRIORITY_STRING,
                FLAG_STRING,
                MEETING_STRING,
                ATTA_FIRST_STRING,
                TOCC_STRING,
                SUBJECT_ASC_STRING,
                SUBJECT_DESC_STRING,
                SIZE_ARR_STRING,
                SIZE_DESC_STRING,};

        final String[] SORT_TYPE_NORMAL_NOEAS_WITH_SENDER_MENU = {
                DATE_RECENT_STRING,
                DATE_ARRIVAL_STRING,
                FROM_ASC_STRING,
                FROM_DESC_STRING,
                READ_STRING,
                STARRED_STRING,
                ATTA_FIRST_STRING,
                TOCC_STRING,
                PRIORITY_STRING,
                SUBJECT_ASC_STRING,
                SUBJECT_DESC_STRING,};

        final String[] SORT_TYPE_NORMAL_EAS_WITHOUT_SENDER_MENU = {
                DATE_RECENT_STRING,
                DATE_ARRIVAL_STRING,
                READ_STRING,
                PRIORITY_STRING,
                FLAG_STRING,
                MEETING_STRING,
                ATTA_FIRST_STRING,
                SUBJECT_ASC_STRING,
                SUBJECT_DESC_STRING,
                SIZE_ARR_STRING,
                SIZE_DESC_STRING,};

        final String[] SORT_TYPE_NORMAL_NOEAS_WITHOUT_SENDER_MENU = {
                DATE_RECENT_STRING,
                DATE_ARRIVAL_STRING,
                READ_STRING,
                STARRED_STRING,
                ATTA_FIRST_STRING,
                PRIORITY_STRING,
                SUBJECT_ASC_STRING,
                SUBJECT_DESC_STRING,};

        // The only menu whose first entry is read time rather than the most recent date. Every
        // date and sender entry sits one position later than in domain 0, and there is no read
        // entry.
        final String[] SORT_TYPE_RECENTLY_MENU = {
                DATE_RECENTLY_STRING,
                DATE_RECENT_STRING,
                DATE_ARRIVAL_STRING,
                FROM_ASC_STRING,
                FROM_DESC_STRING,
                ATTA_FIRST_STRING,
                PRIORITY_STRING,
                SUBJECT_ASC_STRING,
                SUBJECT_DESC_STRING,};

        final String[] SORT_TYPE_NORMAL_EAS_WITHOUT_FLAGGED_MENU = {
                DATE_RECENT_STRING,
                DATE_ARRIVAL_STRING,
                READ_STRING,
                PRIORITY_STRING,
                MEETING_STRING,
                ATTA_FIRST_STRING,
                SUBJECT_ASC_STRING,
                SUBJECT_DESC_STRING,
                SIZE_ARR_STRING,
                SIZE_DESC_STRING,};

        final String[] SORT_TYPE_NORMAL_NOEAS_WITHOUT_STARRED_MENU = {
                DATE_RECENT_STRING,
                DATE_ARRIVAL_STRING,
                READ_STRING,
                ATTA_FIRST_STRING,
                PRIORITY_STRING,
                SUBJECT_ASC_STRING,
                SUBJECT_DESC_STRING,};

        String[] resultString;
        if (mSortDomain == 0) {
            resultString = SORT_TYPE_COMBINED_WITH_SENDER_MENU;
        } else if (mSortDomain == 1) {
            resultString = SORT_TYPE_COMBINED_WITHOUT_SENDER_MENU;
        } else if (mSortDomain == 2) {
            resultString = SORT_TYPE_NORMAL_EAS_WITH_SENDER_MENU;
        } else if (mSortDomain == 3) {
            resultString = SORT_TYPE_NORMAL_NOEAS_WITH_SENDER_MENU;
        } else if (mSortDomain == 4) {
            resultString = SORT_TYPE_NORMAL_EAS_WITHOUT_SENDER_MENU;
        } else if (mSortDomain == 5) {
            resultString = SORT_TYPE_NORMAL_NOEAS_WITHOUT_SENDER_MENU;
        } else if (mSortDomain == 6) {
            resultString = SORT_TYPE_RECENTLY_MENU;
        } else if (mSortDomain == 7) {
            resultString = SORT_TYPE_NORMAL_EAS_WITHOUT_FLAGGED_MENU;
        } else if (mSortDomain == 8) {
            resultString = SORT_TYPE_NORMAL_NOEAS_WITHOUT_STARRED_MENU;
        } else {
            // Any domain outside 0 to 8 gets the domain 3 menu.
            resultString = SORT_TYPE_NORMAL_NOEAS_WITH_SENDER_MENU;
        }
        return resultString;
    }

    // Converts a menu position in the given sort domain to a sort type.
    public static int getSortTypeFromIndex(int sortDomain,int position) {
        // Positions not listed for the domain, and domains outside 0 to 8, leave this at 0, the
        // most-recent date type. Each case list mirrors the label array of the same domain
        // position by position.
        int resultIndex = 0;
        // The domain 0 menu puts attachments at 5 and priority at 6, so those positions give 11
        // and 8 rather than 5 and 6.
        if (sortDomain == 0) {
            switch (position) {
                case 0:
                    resultIndex = 0;
                    break;
                case 1:
                    resultIndex = 1;
                    break;
                case 2:
                    resultIndex = 2;
                    break;
                case 3:
                    resultIndex = 3;
                    break;
                case 4:
                    resultIndex = 4;
                    break;
                case 5:
                    resultIndex = 11;
                    break;
                case 6:
                    resultIndex = 8;
                    break;
                case 7:
                    resultIndex = 12;
                    break;
                case 8:
                    resultIndex = 13;
                    break;
                default:
                    break;
            }
        } else if (sortDomain == 1) {
            switch (position) {
                case 0:
                    resultIndex = 0;
                    break;
                case 1:
                    resultIndex = 1;
                    break;
                case 2:
                    resultIndex = 4;
                    break;
                case 3:
                    resultIndex = 11;
                    break;
                case 4:
                    resultIndex = 8;
                    break;
                case 5:
                    resultIndex = 12;
                    break;
                case 6:
                    resultIndex = 13;
                    break;
                default:
                    break;
            }
        } else if (sortDomain == 2) {
            // Position 9 is to/cc, type 17. It sits between attachments (11) and subject ascending
            // (12), matching the array order.
            switch (position) {
                case 0:
                    resultIndex = 0;
                    break;
                case 1:
                    resultIndex = 1;
                    break;
                case 2:
                    resultIndex = 2;
                    break;
                case 3:
                    resultIndex = 3;
                    break;
                case 4:
                    resultIndex = 4;
                    break;
                case 5:
                    resultIndex = 8;
                    break;
                case 6:
                    resultIndex = 9;
                    break;
                case 7:
                    resultIndex = 10;
                    break;
                case 8:
                    resultIndex = 11;
                    break;
                case 9:
                    resultIndex = 17;
                    break;
                case 10:
                    resultIndex = 12;
                    break;
                case 11:
                    resultIndex = 13;
                    break;
                case 12:
                    resultIndex = 14;
                    break;
                case 13:
                    resultIndex = 15;
                    break;
                default:
                    break;
            }
        } else if (sortDomain == 4) {
            // Without the sender entries, read moves up to position 2 and to/cc is absent, so
            // later entries sit at lower positions than in domain 2.
            switch (position) {
                case 0:
                    resultIndex = 0;
                    break;
                case 1:
                    resultIndex = 1;
                    break;
                case 2:
                    resultIndex = 4;
                    break;
                case 3:
                    resultIndex = 8;
                    break;
                case 4:
                    resultIndex = 9;
                    break;
                case 5:
                    resultIndex = 10;
                    break;
                case 6:
                    resultIndex = 11;
                    break;
                case 7:
                    resultIndex = 12;
                    break;
                case 8:
                    resultIndex = 13;
                    break;
                case 9:
                    resultIndex = 14;
                    break;
                case 10:
                    resultIndex = 15;
                    break;
                default:
                    break;
            }
        } else if (sortDomain == 7) {
            // Same as domain 4 but without flag, so type 9 is never returned here. From position 4
            // on, each type is one position lower than in domain 4; for example, meeting request
            // (10) is at 4 here and 5 there.
            switch (position) {
                case 0:
                    resultIndex = 0;
                    break;
                case 1:
                    resultIndex = 1;
                    break;
                case 2:
                    resultIndex = 4;
                    break;
                case 3:
                    resultIndex = 8;
                    break;
                case 4:
                    resultIndex = 10;
                    break;
                case 5:
                    resultIndex = 11;
                    break;
                case 6:
                    resultIndex = 12;
                    break;
                case 7:
                    resultIndex = 13;
                    break;
                case 8:
                    resultIndex = 14;
                    break;
                case 9:
                    resultIndex = 15;
                    break;
                default:
                    break;
            }
        } else if (sortDomain == 3) {
            // Starred (type 5) is at position 5, and attachments and to/cc come before priority at
            // 8. In the Exchange menu, by contrast, priority follows read directly.
            switch (position) {
                case 0:
                    resultIndex = 0;
                    break;
                case 1:
                    resultIndex = 1;
                    break;
                case 2:
                    resultIndex = 2;
                    break;
                case 3:
                    resultIndex = 3;
                    break;
                case 4:
                    resultIndex = 4;
                    break;
                case 5:
                    resultIndex = 5;
                    break;
                case 6:
                    resultIndex = 11;
                    break;
                case 7:
                    resultIndex = 17;
                    break;
                case 8:
                    resultIndex = 8;
                    break;
                case 9:
                    resultIndex = 12;
                    break;
                case 10:
                    resultIndex = 13;
                    break;
                default:
                    break;
            }
        } else if (sortDomain == 5) {
            // Starred is at 3, ahead of attachments at 4 and priority at 5.
            switch (position) {
                case 0:
                    resultIndex = 0;
                    break;
                case 1:
                    resultIndex = 1;
                    break;
                case 2:
                    resultIndex = 4;
                    break;
                case 3:
                    resultIndex = 5;
                    break;
                case 4:
                    resultIndex = 11;
                    break;
                case 5:
                    resultIndex = 8;
                    break;
                case 6:
                    resultIndex = 12;
                    break;
                case 7:
                    resultIndex = 13;
                    break;
                default:
                    break;
            }
        } else if (sortDomain == 8) {
            // Identical to the domain 1 mapping, matching their identical label arrays.
            switch (position) {
                case 0:
                    resultIndex = 0;
                    break;
                case 1:
                    resultIndex = 1;
                    break;
                case 2:
                    resultIndex = 4;
                    break;
                case 3:
                    resultIndex = 11;
                    break;
                case 4:
                    resultIndex = 8;
                    break;
                case 5:
                    resultIndex = 12;
                    break;
                case 6:
                    resultIndex = 13;
                    break;
                default:
                    break;
            }
        } else if (sortDomain == 6) {
            // Position 0 gives type 16. Every other entry is one position later than in domain 0,
            // with no read entry.
            switch (position) {
                case 0:
                    resultIndex = 16;
                    break;
                case 1:
                    resultIndex = 0;
                    break;
                case 2:
                    resultIndex = 1;
                    break;
                case 3:
                    resultIndex = 2;
                    break;
                case 4:
                    resultIndex = 3;
                    break;
                case 5:
                    resultIndex = 11;
                    break;
                case 6:
                    resultIndex = 8;
                    break;
                case 7:
                    resultIndex = 12;
                    break;
                case 8:
                    resultIndex = 13;
                    break;
                default:
                    break;
            }
        }
        return resultIndex;
    }

    // Converts a sort type to its menu position in the given sort domain.
    public static int getSortIndex(int sortDomain , int sortType) {
        // Pairs whose type is not on that domain's menu keep 0, so the first entry is selected.
        // Types with no branch, such as 6 or 7, also keep 0. For example, type 4 in domain 6 gives
        // 0.
        int index = 0;
        // Type 16 gives 0 without checking the domain.
        if (sortType == 16) {
           index = 0;
        } else if (sortType == 0) {
           // Domain 6 inserts read time at position 0, so types 0 to 3 sit one position later
           // there. For example, type 1 gives 2 in domain 6 and 1 elsewhere.
           if (sortDomain == 6) {
               index = 1;
           } else {
               index = 0;
           }
        } else if (sortType == 1) {
           if (sortDomain == 6) {
               index = 2;
           } else {
               index = 1;
           }
        } else if (sortType == 2) {
           if (sortDomain == 6) {
               index = 3;
           } else {
               index = 2;
           }
        } else if (sortType == 3) {
           if (sortDomain == 6) {
               index = 4;
           } else {
               index = 3;
           }
        } else if(sortType == 4) {
          // Read sits at 4 in the menus with sender entries and at 2 in those without. Domain 6
          // has no read entry and keeps 0.
          if (sortDomain == 0 || sortDomain == 2 || sortDomain == 3) {
              index = 4;
          } else if (sortDomain == 1 || sortDomain == 4 || sortDomain == 7
                  || sortDomain == 8 || sortDomain == 5) {
              index = 2;
          }
        } else if(sortType == 5) {
          // Starred exists only in the non-Exchange menus 3 and 5.
          if (sortDomain == 3) {
              index = 5;
          } else if (sortDomain == 5) {
              index = 3;
          }
        } else if(sortType == 8) {
          // Priority's position depends on how each menu orders the entries before it. For
          // example, domain 3 puts starred, attachments and to/cc first, which gives 8.
          if (sortDomain == 0 || sortDomain == 6) {
              index = 6;
          } else if (sortDomain == 1 || sortDomain == 8) {
              index = 4;
          } else if (sortDomain == 2 || sortDomain == 5) {
              index = 5;
          } else if (sortDomain == 3) {
              index = 8;
          } else if (sortDomain == 4 || sortDomain == 7) {
              index = 3;
          }
        } else if(sortType == 9) {
          // Flag exists only in domains 2 and 4. Domain 7 leaves it out, so it keeps 0 there.
          if (sortDomain == 2) {
              index = 6;
          } else if (sortDomain == 4) {
              index = 4;
          }
        } else if(sortType == 10) {
          // Meeting request follows flag where flag exists, which is why domain 7 has it one
          // position earlier than domain 4.
          if (sortDomain == 2) {
              index = 7;
          } else if (sortDomain == 4) {
              index = 5;
          } else if (sortDomain == 7) {
              index = 4;
          }
        } else if(sortType == 11) {
          // Domains 0, 6 and 7 all happen to have attachments at position 5, despite their
          // different menus.
          if (sortDomain == 0 || sortDomain == 6 || sortDomain == 7) {
              index = 5;
          } else if (sortDomain == 1 || sortDomain == 8) {
              index = 3;
          } else if (sortDomain == 2) {
              index = 8;
          } else if (sortDomain == 3 || sortDomain == 4) {
              index = 6;
          } else if (sortDomain == 5) {
              index = 4;
          }
        } else if(sortType == 12) {
          if (sortDomain == 0 || sortDomain == 4 || sortDomain == 6) {
              index = 7;
          } else if (sortDomain == 1 || sortDomain == 8) {
              index = 5;
          } else if (sortDomain == 2) {
              index = 10;
          } else if (sortDomain == 3) {
              index = 9;
          } else if (sortDomain == 5 || sortDomain == 7) {
              index = 6;
          }
        } else if(sortType == 13) {
          if (sortDomain == 0 || sortDomain == 4 || sortDomain == 6) {
              index = 8;
          } else if (sortDomain == 1 || sortDomain == 8) {
              index = 6;
          } else if (sortDomain == 2) {
              index = 11;
          } else if (sortDomain == 3) {
              index = 10;
          } else if (sortDomain == 5 || sortDomain == 7) {
              index = 7;
          }
        } else if(sortType == 14) {
          // Size types exist only in the Exchange menus 2, 4 and 7. For example, type 14 in domain
          // 7 gives 8, and getSortTypeFromIndex(7, 8) returns 14.
          if (sortDomain == 2) {
              index = 12;
          } else if (sortDomain == 4) {
              index = 9;
          } else if (sortDomain == 7) {
              index = 8;
          }
        } else if(sortType == 15) {
          if (sortDomain == 2) {
              index = 13;
          } else if (sortDomain == 4) {
              index = 10;
          } else if (sortDomain == 7) {
              index = 9;
          }
        } else if(sortType == 17) {
          // To/cc is at 9 in domain 2 and at 7 in domain 3. Every other domain gives 0.
          if (sortDomain == 2) {
              index = 9;
          } else if (sortDomain == 3) {
              index = 7;
          }
        }

        return index;
    }

}
