package com.android.emailcommon.service;

import com.android.emailcommon.provider.OutOfOffice;

import java.util.ArrayList;

/**
 * The out-of-office settings the Samsung build hands to its Exchange service
 * (IEmailService.OoOffice): the program's OutOfOffice rows, the first one the reply to set.
 */
public class OoODataList extends ArrayList<OutOfOffice> {
}
