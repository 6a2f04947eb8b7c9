// Stand-in for the Amazon PIM platform's UnitTestsHelper (the device platform's test support, served by no registry):
// whether an address is one of the accounts that the platform's own unit tests create. Those accounts exist only under
// the platform's test runner, which this host does not have, so no address is one.
package com.amazon.pim.util;

public class UnitTestsHelper {
    private UnitTestsHelper() {
    }

    public static boolean isTestAccount(String emailAddress) {
        return false;
    }
}
