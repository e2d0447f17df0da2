package at.lineapp.cast.utils.images;

import android.content.Context;
import android.graphics.Bitmap;

import at.lineapp.cast.R;
import at.lineapp.cast.ui.client.actions.BackgroundImageUiAction;

import java.util.AbstractMap;
import java.util.Arrays;

/**
 * The images every line draws, loaded once into the ImageHandler's cache under their keys.
 */
public class ReusableImages {

    /**
     * Shared by every load, since the cache fill is all that is wanted.
     */
    private static final ImageHandler.IOnBitmapLoadedHandler cached = new ImageHandler.IOnBitmapLoadedHandler() {
        @Override
        public void onBitmapLoaded(String key, Bitmap bitmap) {
            // the handler has put it in its cache already
        }
    };

    public static void preloadDefaultImages(Context context) {
        ImageHandler images = ImageHandler.getImageHandler(context);
        // Each state is cached under its action's own key, so a later get(action.getKey()) finds
        // it.
        for (AbstractMap.SimpleEntry<String, Integer> image : Arrays.asList(
                BackgroundImageUiAction.DISABLED, BackgroundImageUiAction.PTT_OUTGOING,
                BackgroundImageUiAction.PTT_INCOMING, BackgroundImageUiAction.PERMA, BackgroundImageUiAction.IDLE)) {
            images.loadBitmapAsync(image.getKey(), image.getValue(), cached);
        }
        // This image has no action entry, so it is keyed by a literal.
        images.loadBitmapAsync("circle_cross", R.drawable.circledcross, cached);
    }
}
