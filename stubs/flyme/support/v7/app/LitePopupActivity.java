// Stand-in for the pop-up activity base of Flyme's support library (flyme.support.v7, Meizu's UI library that no
// registry serves): Flyme shows such an activity as a card over the one below; here it is its AppCompat activity,
// shown as its theme says.
package flyme.support.v7.app;

public class LitePopupActivity extends AppCompatActivity {
}
