// Stand-in for the activity base of Flyme's support library (flyme.support.v7, Meizu's UI library that no registry
// serves): AppCompat's activity, with its support action bar seen as Flyme's.
package flyme.support.v7.app;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {

    private ActionBar mFlymeActionBar;

    @Override
    public ActionBar getSupportActionBar() {
        androidx.appcompat.app.ActionBar bar = super.getSupportActionBar();
        if (bar == null) {
            return null;
        }
        if (mFlymeActionBar == null || mFlymeActionBar.getSupportBar() != bar) {
            mFlymeActionBar = new ActionBar(bar);
        }
        return mFlymeActionBar;
    }

    /** Flyme's split action bar option, set on the window. */
    public void setUiOptions(int uiOptions) {
        getWindow().setUiOptions(uiOptions);
    }
}
