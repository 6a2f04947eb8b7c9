/*
 * Subclasses the platform account information provider without adding or overriding any members.
 */
package com.android.email.provider;

import com.amazon.pim.platform.PlatAccountInformationProvider;

public class EmailAccountInformationProvider extends PlatAccountInformationProvider {

}
