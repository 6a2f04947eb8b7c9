package icons;

import com.android.email.R;

import java.util.Locale;

/**
 * Picks the account-type icon that a conversation row shows for a mail address, by its domain.
 */
public class IconResolver {

    private static final String[] DOMAINS = {"126.com", "qq.com", "163.com", "gmail.com",
            "outlook.com", "icloud.com", "139.com", "aol.com", "hotmail.com", "yahoo.com"};

    private static final int[] ICONS = {R.drawable.ic_head_126, R.drawable.ic_head_qq,
            R.drawable.ic_head_163, R.drawable.ic_head_gmail, R.drawable.ic_head_outlook,
            R.drawable.ic_head_icloud, R.drawable.ic_head_139, R.drawable.ic_head_aol,
            R.drawable.ic_head_hotmail, R.drawable.ic_head_yahoo};

    /**
     * The icon of the first address in addresses (separated by spaces), by its domain; the generic
     * icon for another domain. The conversation's id does not change the icon.
     */
    public static int getAccountTypeIcon(String addresses, long conversationId) {
        String address = addresses.trim().split(" ")[0];
        String domain = address.substring(address.lastIndexOf('@') + 1).toLowerCase(Locale.ROOT);
        for (int i = 0; i < DOMAINS.length; i++) {
            if (DOMAINS[i].equals(domain)) {
                return ICONS[i];
            }
        }
        return R.drawable.ic_head_other;
    }
}
