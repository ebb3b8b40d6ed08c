package b.e.e;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Stand-in for androidx ContextCompat: colours and drawables from the context's resources. */
public class a {

    public static int a(Context context, int colorId) {
        return context.getColor(colorId);
    }

    public static Drawable c(Context context, int drawableId) {
        return context.getDrawable(drawableId);
    }
}
