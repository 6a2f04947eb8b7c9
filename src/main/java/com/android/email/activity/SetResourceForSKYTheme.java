/*
 * Maps a mailbox key to an icon resource read from the EMAIL_THEME styled attributes of the given
 * context's theme. Both methods match the same special keys to fixed indexes of that array and
 * release it with recycle before returning; one sets the icon on an ImageView, and the other
 * returns the id.
 */
package com.android.email.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.ImageView;

import com.android.email.Email;
import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;

public class SetResourceForSKYTheme {
    /**
     * Other keys leave the ImageView untouched unless exactly one account exists, in which case
     * index 16 is used, the same as for key -2; an unset attribute gives 0.
     */
    public static void applyThemeSettingAccountMailBoxItem(Context context,ImageView box, long mailboxKey){
        TypedArray mMailBoxItems = context.obtainStyledAttributes(R.styleable.EMAIL_THEME);
        if(mailboxKey == -2L){
            box.setImageResource(mMailBoxItems.getResourceId(16, 0));
        }else if(mailboxKey == -4L){
            box.setImageResource(mMailBoxItems.getResourceId(17, 0));
        }else if(mailboxKey == -5L){
            box.setImageResource(mMailBoxItems.getResourceId(21, 0));
        }else if(mailboxKey == -6L){
            box.setImageResource(mMailBoxItems.getResourceId(22, 0));
        }else if(mailboxKey == -3L){
            box.setImageResource(mMailBoxItems.getResourceId(23, 0));
        }else if(mailboxKey == -7L){
            box.setImageResource(mMailBoxItems.getResourceId(18, 0));
        }else{
            if (EmailContent.count(context, Account.CONTENT_URI) == 1){
                // This is special case. This Account is only mailbox now.
                // So we need to show this Icon for the only item
                box.setImageResource(mMailBoxItems.getResourceId(16, 0));
            }
        }
        mMailBoxItems.recycle();
    }

    /**
     * Returns -1 for keys not listed and 0 when the attribute is unset; unlike the ImageView
     * variant, key -7 reads index 19 or 20 depending on an Email flag instead of 18, and there is
     * no single-account case.
     */
    public static int getThemeResourceAccountMailBoxItem(Context context, long mailboxKey){
        int   resId = -1;
        TypedArray mMailBoxItems = context.obtainStyledAttributes(R.styleable.EMAIL_THEME);
        if(mailboxKey == -2L){
            resId =  mMailBoxItems.getResourceId(16, 0);
        }else if(mailboxKey == -4L){
            resId =  mMailBoxItems.getResourceId(17, 0);
        }else if(mailboxKey == -5L){
            resId =  mMailBoxItems.getResourceId(21, 0);
        }else if(mailboxKey == -6L){
            resId =  mMailBoxItems.getResourceId(22, 0);
        }else if(mailboxKey == -3L){
            resId =  mMailBoxItems.getResourceId(23, 0);
        }else if(mailboxKey == -7L){
            if(Email.VEGA_GUI_FOR_EF52SKL){
                resId =  mMailBoxItems.getResourceId(20, 0);
            }else{
                resId =  mMailBoxItems.getResourceId(19, 0);
            }
        }
        // recycle hands the TypedArray back for reuse, so the id is read before this call and the
        // array is not touched afterwards.
        mMailBoxItems.recycle();
        return resId;
    }
}
