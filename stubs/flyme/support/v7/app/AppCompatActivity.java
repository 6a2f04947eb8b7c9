// Stand-in for the activity base of Flyme's support library (flyme.support.v7, Meizu's UI library that no registry
// serves): AppCompat's activity, with its support action bar.
package flyme.support.v7.app;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
}
