// Stand-in for the MIUIX UI library's AppCompatActivity (Xiaomi's UI library, served by no registry): the base of the
// WPS/MIUI build's screens, on AndroidX's AppCompatActivity.
package miuix.appcompat.app;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
}
