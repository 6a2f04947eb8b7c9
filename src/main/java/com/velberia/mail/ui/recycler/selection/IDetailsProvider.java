package com.velberia.mail.ui.recycler.selection;

import androidx.recyclerview.widget.RecyclerView;

/**
 * What a list hands its selection: the list itself and the mode its rows are in.
 */
public interface IDetailsProvider {
    /** The list whose rows the selection's touches land on. */
    RecyclerView getRecyclerView();

    /** The list is in its edit (select) mode: a tap on a row changes its selection. */
    boolean isEditMode();

    boolean isShowAvatar();
}
