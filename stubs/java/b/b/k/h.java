package b.b.k;

import android.app.Activity;

/** Stand-in for AppCompat's activity base (AppCompatActivity): the plain Android Activity. */
public class h extends Activity {
}
