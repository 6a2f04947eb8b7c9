/*
 * A FolderListFragment subclass that adds no members of its own.
 */
package com.android.email.activity;

public class DrawerFragment extends FolderListFragment {



}
