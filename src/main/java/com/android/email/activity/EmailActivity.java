package com.android.email.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The other builds' main mail screen (account, mailbox and message panes under their UI controller). Its dialogs
 * (password expiry) and controllers (eye recognition) are handed this activity; the members that its other callers
 * name come with them.
 */
public class EmailActivity extends AppCompatActivity {
}
