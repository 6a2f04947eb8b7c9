package com.meizu.commonwidget;

import android.provider.BaseColumns;

/**
 * 用于表示最近联系人表
 *
 */
public class RecipientEmailHistory implements BaseColumns {
}
