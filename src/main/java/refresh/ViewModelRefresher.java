package refresh;

import viewmodel.AppViewModel;

/**
 * Brings the home screen's shared state up to date when a page comes back: the current account is
 * announced again, so what follows it (its folder list) is read again.
 */
public final class ViewModelRefresher {

    private ViewModelRefresher() {
    }

    public static void refresh(AppViewModel viewModel) {
        if (viewModel.getCurrentAccount().getValue() != null) {
            viewModel.setAccount(viewModel.getCurrentAccount().getValue());
        }
    }
}
