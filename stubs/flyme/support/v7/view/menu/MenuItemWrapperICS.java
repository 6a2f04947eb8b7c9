// Stand-in for Flyme's menu item wrapper (flyme.support.v7.view.menu, Meizu's UI library that no registry serves):
// the menu item of Flyme's menus, whose title can take a colour (its state list's default colour here).
package flyme.support.v7.view.menu;

import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;

public abstract class MenuItemWrapperICS implements MenuItem {

    public void setTitleColor(ColorStateList colors) {
        CharSequence title = getTitle();
        if (title != null && colors != null) {
            SpannableString colored = new SpannableString(title.toString());
            colored.setSpan(new ForegroundColorSpan(colors.getDefaultColor()), 0, colored.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTitle(colored);
        }
    }
}
