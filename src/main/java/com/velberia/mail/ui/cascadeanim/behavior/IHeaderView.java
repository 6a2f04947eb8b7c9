/*
 * Pull-to-refresh header that also hands behaviors its own view.
 */
package com.velberia.mail.ui.cascadeanim.behavior;

import android.view.View;

public interface IHeaderView extends IPullDownRefresh{

    View getView();
}
