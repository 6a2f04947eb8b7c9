package accounts;

/**
 * The account type as the login statistics count it. This build sends no statistics
 * (statistics.StatisticsTracker only logs), so the type is counted as the account has it.
 */
public class AccountTypeHelper {

    public static int getStatType(int accountType, boolean isOAuth) {
        return accountType;
    }
}
