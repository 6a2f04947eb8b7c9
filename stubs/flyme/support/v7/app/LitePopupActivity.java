// Stand-in for the pop-up activity base of Flyme's support library (flyme.support.v7, Meizu's UI library that no
// registry serves): Flyme shows such an activity as a card over the one below; here it is its AppCompat activity,
// shown as its theme says.
package flyme.support.v7.app;

public class LitePopupActivity extends AppCompatActivity {

    /** The pop-up card the activity is shown as; here its title bar is the activity's action bar. */
    private final LitePopup litePopup = new LitePopup(this);

    public LitePopup getLitePopup() {
        return litePopup;
    }
}
