package at.lineapp.cast.utils.ui;

import android.view.View;

public class UserInterfaceUtils {

    /**
     * Shows the view (alpha 1) or hides it (alpha 0); it keeps its place in the layout.
     */
    public static void toggleAlpha(View view, boolean visible) {
        // At alpha 0 the view still takes touches, unlike INVISIBLE or GONE.
        view.setAlpha(visible ? 1.0f : 0.0f);
    }
}
