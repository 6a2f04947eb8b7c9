/*
 * Adapts action bar views and option menu icons to the system's suggested foreground style, which
 * it reads by reflection from a platform ImmersionStyle class. The suggestion is fetched once,
 * derived from the primary color, and cached in two static fields until
 * resetStatusForImmersionStyle clears them. Every styling call goes through isSuggestDarkStyle,
 * which reads that cache. A dark suggestion swaps specific image and menu icons for alternative
 * drawables. The remaining helpers tint drawables with a named platform color and toggle a
 * select-all menu item's state, icon and title.
 */
package com.huawei.mail.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ImmersionStyleHelper {
    /**
     * The flag and cached value declared below are plain statics shared by every caller in the
     * process. The flag is set before the lookup runs, so a failed lookup is cached as well.
     */
    private static final String TAG = "ImmersionStyleHelper";
    // add for initial the Immersion stype by control
    private static boolean sInitImmersionStyleFlag = false;
    // -999 means the suggestion style has not been obtained
    private static int sCurrentSuggestionValue = -999;

    /**
     * Creates a new ImmersionStyle instance by reflection on each call and asks it for the
     * context's primary color. Any reflection failure caught below is logged, and the -999
     * sentinel is returned.
     */
    private static int getPrimaryColor(Context context) {
        int rtn = -999;
        try {
            Class<?> class4ImmersionStyle = Class
                            .forName("com.huawei.android.immersion.ImmersionStyle");
            Method method = class4ImmersionStyle.getMethod("getPrimaryColor",
                    new Class[] { Context.class });
            rtn = ((Integer)method.invoke(class4ImmersionStyle.newInstance(),
                    new Object[] { context })).intValue();
            LogUtils
                    .d(TAG,
                            "getPrimaryColor->ImmersionStyle.getPrimaryColor() rtn:"
                                    + rtn);
        } catch (ClassNotFoundException e) {
            LogUtils.e(
                    TAG,
                    "getPrimaryColor->ImmersionStyle.getPrimaryColor() ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.e(
                    TAG,
                    "getPrimaryColor->ImmersionStyle.getPrimaryColor() NoSuchMethodException");
        } catch (IllegalAccessException e) {
            LogUtils.e(
                    TAG,
                    "getPrimaryColor->ImmersionStyle.getPrimaryColor() IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.e(
                    TAG,
                    "getPrimaryColor->ImmersionStyle.getPrimaryColor() InvocationTargetException");
        } catch (InstantiationException e) {
            LogUtils.e(
                    TAG,
                    "getPrimaryColor->ImmersionStyle.getPrimaryColor() InstantiationException");
        }
        return rtn;
    }

    /**
     * Asks a fresh ImmersionStyle instance which foreground style suits the given primary color,
     * again by reflection. On a caught failure it returns -999, the same sentinel its caller tests
     * for.
     */
    private static int getSuggestionForgroundColorStyle(int primaryColor) {
        int result = -999;
        try {
            Class<?> class4ImmersionStyle = Class
                            .forName("com.huawei.android.immersion.ImmersionStyle");
            Method method = class4ImmersionStyle.getMethod(
                    "getSuggestionForgroundColorStyle",
                    new Class[] { int.class });
            result = ((Integer)method.invoke(class4ImmersionStyle.newInstance(),
                    new Object[] { primaryColor })).intValue();
            LogUtils
                    .d(TAG,
                            "getSuggestionForgroundColorStyle->ImmersionStyle.getSuggestionForgroundColorStyle() rtn:"
                                    + result);
        } catch (ClassNotFoundException e) {
            LogUtils
                    .e(TAG,
                            "getSuggestionForgroundColorStyle->ImmersionStyle.getSuggestionForgroundColorStyle() ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils
                    .e(TAG,
                            "getSuggestionForgroundColorStyle->ImmersionStyle.getSuggestionForgroundColorStyle() NoSuchMethodException");
        } catch (IllegalAccessException e) {
            LogUtils
                    .e(TAG,
                            "getSuggestionForgroundColorStyle->ImmersionStyle.getSuggestionForgroundColorStyle() IllegalAccessException");
        } catch (IllegalArgumentException e) {
            LogUtils
                    .e(TAG,
                            "getSuggestionForgroundColorStyle->ImmersionStyle.getSuggestionForgroundColorStyle() IllegalArgumentException");
        } catch (InvocationTargetException e) {
            LogUtils
                    .e(TAG,
                            "getSuggestionForgroundColorStyle->ImmersionStyle.getSuggestionForgroundColorStyle() InvocationTargetException");
        } catch (InstantiationException e) {
            LogUtils
                    .e(TAG,
                            "getSuggestionForgroundColorStyle->ImmersionStyle.getSuggestionForgroundColorStyle() InstantiationException");
        }
        return result;
    }

    /**
     * After the first call, returns the cached suggestion, whatever that call produced. The first
     * call chains the two reflective lookups, primary color then suggestion, and stores either the
     * suggestion or -999 if a step failed.
     */
    private static int getSuggestionForgroundColorStyle(Context context) {
        // A null context is only logged; it is still passed on to the reflective lookup.
        if (null == context) {
            LogUtils.w(TAG,
                    "getSuggestionForgroundColorStyle->context = null ");
        }

        // modify for repeat init control
        if (sInitImmersionStyleFlag) {
            LogUtils.d(TAG,
                    "getSuggestionForgroundColorStyle->has already init immersion style");
            return sCurrentSuggestionValue;
        }

        // Because the flag is set before the lookups, a failure is not retried: later calls return
        // -999 until resetStatusForImmersionStyle runs.
        sInitImmersionStyleFlag = true;

        int primaryColor = getPrimaryColor(context);
        // Stops early so the second reflective call never receives the failure sentinel as a
        // color.
        if (primaryColor == -999) {
            LogUtils.w(TAG,
                    "getSuggestionForgroundColorStyle getPrimaryColor failed. ");
            sCurrentSuggestionValue = primaryColor;
            return sCurrentSuggestionValue;
        }

        int suggestColor = getSuggestionForgroundColorStyle(primaryColor);
        if (suggestColor == -999) {
            LogUtils.w(TAG,
                    "getSuggestionForgroundColorStyle->getSuggestionForgroundColorStyle failed. ");
            sCurrentSuggestionValue = suggestColor;
            return sCurrentSuggestionValue;
        }

        LogUtils.d(TAG,
                "getSuggestionForgroundColorStyle->getSuggestionForgroundColorStyle success. suggestColor:"
                        + suggestColor);

        // Only a fully successful chain stores a real suggestion value.
        sCurrentSuggestionValue = suggestColor;
        return suggestColor;
    }

    /**
     * When the cached suggestion is dark, walks the view tree depth first. Each ViewGroup recurses
     * into its children, and ImageViews with the account avatar or search launcher id get mirror
     * drawables. Other views, and every view under a light suggestion, are left unchanged.
     */
    public static void immersionStyleForActionBar(final Context context,
            View view) {
        if (null == context || null == view) {
            LogUtils.w(
                    TAG,
                    "immeserionStyleForActionBar -> directly return for context == null or view == null");
            return;
        }

        // Runs for every visited view, but after the first call it only reads the cached
        // suggestion.
        if (isSuggestDarkStyle(context)) {
            // ViewGroup is tested first, so containers are never handled as leaves and the
            // recursion reaches every descendant.
            if (view instanceof ViewGroup) {
                int childCount = ((ViewGroup)view).getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = ((ViewGroup)view).getChildAt(i);
                    // Each child reuses the same context; a null child returns at the guard above.
                    immersionStyleForActionBar(context, child);
                }
            } else if (view instanceof ImageView) {
                Resources resources = context.getResources();
                if (resources == null) {
                    return;
                }

                int viewId = view.getId();
                // Only these two ids are swapped; other ImageViews keep their drawable.
                if (viewId == R.id.account_avatar) {
                    ((ImageView)view).setImageDrawable(context
                            .getDrawable(R.drawable.ic_mail_account_pic_mirror));
                } else if (viewId == R.id.searchview_launcher_view) {
                    ((ImageView)view).setImageDrawable(context
                            .getDrawable(R.drawable.ic_mail_appbar_search_mirror));
                }
            } else if (view instanceof TextView) {
                Resources resources = context.getResources();
                if (resources == null) {
                    return;
                }
            }
        } else {
            LogUtils.d(TAG,
                    "immeserionStyleForActionBar -> suggestionStyle is SUGGESTION_LIGHT");
        }
    }

    /**
     * Replaces the icon of recognized menu items with an alternative drawable, but only when the
     * item already has an icon, so text-only items stay text-only. Unrecognized ids are ignored.
     * Several ids share a drawable: 02ea, 02fb and 02fa all use 00aa, while 02f9 and 018a both use
     * 007f.
     */
    private static void immersionStyleForMenuItem(final Context context,
            MenuItem menuItem) {
        if (null == context || null == menuItem) {
            LogUtils.w(TAG, " immsersionStyleForMenuItem  failed ");
            return;
        }
        // The current icon is read once up front; each branch below replaces it only if it is
        // non-null.
        int id = menuItem.getItemId();
        Drawable image = menuItem.getIcon();
        if (id == R.id.immersion_style_helper_02f3) {
            if (image != null) {
                menuItem.setIcon(context
                        .getDrawable(R.drawable.immersion_style_helper_00a8));
            }
        } else if (id == R.id.immersion_style_helper_02f9) {
            if (image != null) {
                menuItem.setIcon(context
                        .getDrawable(R.drawable.immersion_style_helper_007f));
            }
        } else if (id == R.id.immersion_style_helper_02f4) {
            if (image != null) {
                menuItem.setIcon(context
                        .getDrawable(R.drawable.immersion_style_helper_00a9));
            }
        } else if (id == R.id.immersion_style_helper_02f2) {
            if (image != null) {
                menuItem.setIcon(context
                        .getDrawable(R.drawable.immersion_style_helper_00bf));
            }
        } else if (id == R.id.immersion_style_helper_02f6) {
            if (image != null) {
                menuItem.setIcon(context
                        .getDrawable(R.drawable.immersion_style_helper_009a));
            }
        } else if (id == R.id.immersion_style_helper_02ea) {
            if (image != null) {
                menuItem.setIcon(context
                        .getDrawable(R.drawable.immersion_style_helper_00aa));
            }
        } else if (id == R.id.immersion_style_helper_02e7) {
            if (image != null) {
                menuItem.setIcon(context
                        .getDrawable(R.drawable.immersion_style_helper_00a4));
            }
        } else if (id == R.id.immersion_style_helper_02e8) {
            if (image != null) {
                menuItem.setIcon(context
                        .getDrawable(R.drawable.immersion_style_helper_00a3));
            }
        } else if (id == R.id.immersion_style_helper_02e9) {
            if (image != null) {
                menuItem.setIcon(context
                        .getDrawable(R.drawable.immersion_style_helper_009b));
            }
        } else if (id == R.id.immersion_style_helper_02fb) {
            if (image != null) {
                menuItem.setIcon(context
                        .getDrawable(R.drawable.immersion_style_helper_00aa));
            }
        } else if (id == R.id.immersion_style_helper_02fc) {
            if (image != null) {
                menuItem.setIcon(context
                        .getDrawable(R.drawable.immersion_style_helper_009c));
            }
        } else if (id == R.id.immersion_style_helper_0193) {
            if (image != null) {
                menuItem.setIcon(context
                        .getDrawable(R.drawable.immersion_style_helper_009d));
            }
        } else if (id == R.id.immersion_style_helper_024a) {
            if (image != null) {
                menuItem.setIcon(context
                        .getDrawable(R.drawable.immersion_style_helper_009f));
            }
        } else if (id == R.id.immersion_style_helper_02fd) {
            if (image != null) {
                menuItem.setIcon(context
                        .getDrawable(R.drawable.immersion_style_helper_00a6));
            }
        } else if (id == R.id.immersion_style_helper_02fa) {
            if (image != null) {
                menuItem.setIcon(context
                        .getDrawable(R.drawable.immersion_style_helper_00aa));
            }
        } else if (id == R.id.immersion_style_helper_018a) {
            if (image != null) {
                menuItem.setIcon(context
                        .getDrawable(R.drawable.immersion_style_helper_007f));
            }
        }
    }

    /**
     * Applies the per-item icon swap to each top-level item of the menu, and only when the
     * suggestion is dark. Items inside submenus are not visited.
     */
    public static void immersionStyleForOptionMenu(final Context context,
            Menu menu) {
        if (null == context || null == menu) {
            return;
        }

        // only restyle the menu icons in landscape orientation
        if (isSuggestDarkStyle(context)
                && HwUtils.isOrientationLandscape(context.getResources())) {
            int menuCount = menu.size();
            for (int i = 0; i < menuCount; i++) {
                MenuItem menuItem = menu.getItem(i);
                immersionStyleForMenuItem(context, menuItem);
            }
        }
    }

    /**
     * Treats a suggestion of 0 as dark. Any other value, including the -999 failure sentinel,
     * counts as light, so a failed lookup leaves views unstyled.
     */
    public static boolean isSuggestDarkStyle(Context context) {
        int suggestionStyle = getSuggestionForgroundColorStyle(context);
        return suggestionStyle == 0;
    }

    /**
     * Clears the cache so the next isSuggestDarkStyle call repeats both reflective lookups; call
     * it whenever a fresh suggestion is wanted.
     */
    public static void resetStatusForImmersionStyle() {
        LogUtils.d(TAG, "resetStatusForImmersionStyle()");
        sInitImmersionStyleFlag = false;
        sCurrentSuggestionValue = -999;
    }

    /**
     * Looks up the color resource colorful_emui in the androidhwext package by name. getIdentifier
     * returns 0 when the resource is absent, and null resources also give 0; callers read 0 as no
     * color.
     */
    public static int getControlColor(Resources resources) {
        int color4Change = 0;
        if (resources != null) {
            int colorId = resources.getIdentifier("colorful_emui",
                    "color", "androidhwext");
            if (colorId != 0) {
                // The one-argument getColor resolves the color without a theme.
                color4Change = resources.getColor(colorId);
            }
        }

        return color4Change;
    }

    /**
     * Syncs a select-all menu item with the selection state. When checked, the title offers
     * deselect all and the icon shows the selected state; when unchecked, the reverse. A null item
     * is logged and ignored.
     */
    public static void setMenuSelectAllCheckedOrNot(final Context context,
            boolean isChecked, MenuItem menu) {
        if (menu == null) {
            LogUtils.w(TAG,
                    "setSelectAllMenuCheckedOrNot-> menu is null");
            return;
        }

        final int titleId;
        if (isChecked) {
            titleId = R.string.menu_deselect_all;
        } else {
            titleId = R.string.menu_select_all;
        }

        menu.setChecked(isChecked);
        final int iconId;
        if (isChecked) {
            iconId = R.drawable.ic_menu_selected_all_mirror;
        } else {
            iconId = R.drawable.ic_menu_select_all_mirror;
        }
        menu.setIcon(iconId);
        menu.setTitle(titleId);

    }

    /**
     * Calls Drawable.setTint through reflection and returns true on success. A caught reflection
     * failure is logged and yields false.
     */
    public static boolean setMasksetTInt(Drawable mask, int color) {

        try {
            Class<?> maskclass = Class.forName("android.graphics.drawable.Drawable");
            Method method = maskclass.getMethod("setTint", new Class[] { int.class });
            // setTint is invoked on the given drawable, with the color boxed as its single int
            // argument.
            method.invoke(mask, new Object[] { color });
            return true;
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG,
                    "setMasksetTInt->Mask.setTint(color) ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG,
                    "setMasksetTInt->Mask.setTint(color) NoSuchMethodException");
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG,
                    "setMasksetTInt->Mask.setTint(color) IllegalAccessException");
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG,
                    "setMasksetTInt->Mask.setTint(color) IllegalArgumentException");
        } catch (InvocationTargetException e) {
            LogUtils.e(TAG,
                    "setMasksetTInt->Mask.setTint(color) InvocationTargetException");
        }

        return false;
    }

    /**
     * Tints the drawable with the platform control color. A control color of 0 means not found and
     * leaves the drawable untouched.
     */
    public static void changeDrawableColor(Drawable srcDrawable,
            Resources resources) {
        int targetColor = getControlColor(resources);
        if (targetColor != 0) {
            setMasksetTInt(srcDrawable, targetColor);
        }
    }
}
