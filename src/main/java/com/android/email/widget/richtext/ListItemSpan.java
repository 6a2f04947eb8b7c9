package com.android.email.widget.richtext;

import android.text.style.BulletSpan;

/**
 * One item of a bulleted list in the rich text editor: its line gets a bullet in the leading margin. The bullet
 * effect sets one on each line of the list.
 */
public class ListItemSpan extends BulletSpan {
}
