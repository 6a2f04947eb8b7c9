package com.android.email.compose.event

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.ViewModelProvider
import com.android.email.R
import com.android.email.event.UiEvent
import com.android.email.oplusui.activity.BaseActivity
import com.android.email.oplusui.utils.NavigationBarUtil

/**
 * ComposeEventActivity compose a new event.
 */
class ComposeEventActivity : BaseActivity() {
    /**
     * Closes the activity with the floating button exit animation.
     */
    override fun finish() {
        super.finish()
        // Called after super.finish() so the closing transition uses these animations.
        overridePendingTransition(R.anim.compose_floating_button_no_animation,
            R.anim.compose_floating_button_out_animation)
    }

    /**
     * Called when the activity is starting.
     * Sets immersive layout, content view and the event of the view model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        immersiveLayout()
        setContentView(R.layout.activity_compose_event)
        val bundle: Bundle? = getIntent().getExtras()
        // The event is null when the extra is missing or is not a UiEvent. The view model receives
        // that null.
        val event = bundle?.getParcelable<Parcelable>(COMPOSE_EVENT) as? UiEvent
        // Runs on every onCreate, so a recreated activity sets the event from the intent again.
        ViewModelProvider(this).get(EventViewModel::class.java).setEvent(event)
    }

    /**
     * Updates the navigation bar style.
     */
    override fun updateNavigationBarColor() {
        with(NavigationBarUtil) { applyNavigationBarFit(true, false, false, false, true) }
    }
}
