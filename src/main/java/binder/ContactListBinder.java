package binder;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import com.velberia.email.provider.ContactContent;
import com.norvavio.multiwindow.contact.search.SearchViewer;

import java.util.List;

/**
 * Binds the tablet contact page's list to its search viewer: each list the page's view shows goes
 * by the viewer, which keeps the search mode's look (no index bar) over it.
 */
public final class ContactListBinder {

    private ContactListBinder() {
    }

    public static void bind(LiveData<List<ContactContent>> contacts, SearchViewer viewer, Fragment fragment) {
        contacts.observe(fragment.getViewLifecycleOwner(), list -> viewer.onContactsShown());
    }
}
