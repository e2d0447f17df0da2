package at.lineapp.cast.utils.images;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import at.lineapp.cast.utils.LogUtils;
import at.lineapp.cast.utils.threading.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;

/**
 * loads and caches images and bitmaps
 */
@SuppressWarnings({"TryFinallyCanBeTryWithResources", "unused"})
public class ImageHandler implements Map<String, Bitmap> {
    public static final String  PLACEHOLDER         = "PLACEHOLDER";
    private static final Logger log                 = LogUtils.create(ImageHandler.class);
    private static ImageHandler handler;
    // counters for profiling
    private static int          countBitmapSetToImageView = 0,
            countBitmapLoaded         = 0,
            countCacheSuccess         = 0,
            countCacheRequest         = 0,
            countBitmapReleased       = 0,
            countEntryRemoved         = 0,
            countBitmapRecycled       = 0;
    // Maps cache key to a usage count. entryRemoved reads it under lock_keyMap to decide whether
    // an evicted bitmap counts as recycled.
    private final TreeMap<String, Integer>    keyMap   = new TreeMap<>();
    private HashSet<HandlerMapping>     loadingBitmaps = new HashSet<>();
    private final Object lock_loadingBitmaps = new Object();
    private final Object lock_keyMap         = new Object();
    private Context           context;
    private LruCache<String, Bitmap> cache;
    private Bitmap            placeHolder;
    private boolean           clearCalled    = false;

    private ImageHandler ( final Context c ) {
        this.context = c;
        // an eighth of the available memory (in kB) is used for the image cache
        final int maxMemory = (int) ( Runtime.getRuntime().maxMemory() / 1024 );
        // The cache budget is in kB and is an eighth of the heap limit; with a 256 MB limit,
        // maxMemory is 262144 kB and cacheSize is 32768 kB, about 32 MB of bitmaps.
        final int cacheSize = maxMemory / 8;
        this.cache = new LruCache<String, Bitmap>(cacheSize) {
            // we measure the size in kB so we have to devide the memory size with 1024
            @Override
            protected int sizeOf ( final String key, final Bitmap bitmap ) {
                // This must use the same unit as cacheSize (kB). A 1000x1000 ARGB_8888 bitmap is
                // 4000000 bytes and counts as 3906. Integer division makes a bitmap under 1 kB
                // cost 0.
                return bitmap.getByteCount() / 1024;
            }

            @Override
            protected void entryRemoved ( final boolean evicted, final String key, final Bitmap oldValue, final Bitmap newValue ) {
                synchronized (lock_keyMap) {
                    // elements stored in keyMap are still in use, so only entries which are
                    // no longer referenced (or removed by clear) are counted as recycled
                    if (clearCalled || (! keyMap.containsKey(key) && ! oldValue.isRecycled())) {
                        countBitmapRecycled++;
                    }
                }
            }
        };
    }

    /**
     * Load an image from the cache asynchronously and display the image.
     * The entry has to be a byteArray (which represents the image which should be loaded when the entry is not in cache)
     * This type of entry is used when an image has bad quality. This cache is only used to prevent
     * decoding bad quality images for multiple times
     *
     * @param key       key added in the map for pairing
     * @param source source of the image (byte[] of the image)
     * @param img       the image view where this image should be displayed, can be null
     */
    public void setImageAsync(final String key, final byte[] source, final ImageView img) {
        // LruCache rejects null keys, so the check comes before any cache access.
        if (key == null) {
            throw new IllegalArgumentException("key null");
        }
        countCacheRequest++;
        final Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            // With no cached bitmap and no source, nothing changes and the view keeps its current
            // drawable.
            if (source == null) {
                return;
            }
            if (cancelPotentialWork(source, img)) {
                final ByteArrayImageViewLoaderTask worker = new ByteArrayImageViewLoaderTask(img, key);
                // The placeholder shows while decoding, and the drawable carries the task so
                // cancelPotentialWork can find it on the next call for the same view.
                final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), placeHolder, worker);
                if (img != null) {
                    img.setImageDrawable(asyncDrawable);
                }
                // AsyncTask.execute must be called on the main thread; the decode runs in the
                // background and onPostExecute returns to the main thread.
                worker.execute(source);
            }
        } else {
            countCacheSuccess++;
            if (img != null) {
                increaseCounter(key, img, bitmap);
            }
        }
    }

    /**
     * @param key key added in the map for pairing the rounded image with the original one
     * @param source the byteArray
     * @param img the imageView where this image should be set when it's done
     */
    public void setRoundedImageAsync(final String key, final byte[] source, final ImageView img) {
        log.debug("setRoundedImageAsync");
        if (img == null || key == null) {
            throw new IllegalArgumentException("img or key null");
        }
        // remove bitmap before if there is an old one cause we need a new one
        countCacheRequest++;
        // The key is removed first, so the following get always misses and a new rounded decode
        // starts whenever source is not null.
        cache.remove(key);
        final Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            if (source == null) {
                return;
            }
            if (cancelPotentialWork(source, img)) {
                final RoundedByteArrayBitmapLoaderTask worker = new RoundedByteArrayBitmapLoaderTask(img, key);
                // This drawable is not set on img, so it holds no placeholder in the view and
                // getBitmapLoaderTask on img will not find this task.
                new AsyncDrawable(context.getResources(), placeHolder, worker);
                worker.execute(source);
            }
        } else {
            countCacheSuccess++;
            if (img != null) {
                increaseCounter(key, img, bitmap);
            }
        }
    }

    /**
     * @param key the key which will be stored in the map
     * @param resourceId the resource id pointing to an image
     * @param img the image view where this image should be displayed, can be null
     */
    public void setImageAsync(final String key, final int resourceId, final ImageView img) {
        if (key == null) {
            throw new IllegalArgumentException("key null");
        }
        countCacheRequest++;
        final Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            // The resource id is boxed, so a pending task for the same view matches by Integer
            // equality.
            if (cancelPotentialWork(resourceId, img)) {
                final ResourceImageViewLoaderTask task = new ResourceImageViewLoaderTask(img, key);
                final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), placeHolder, task);
                if (img != null) {
                    img.setImageDrawable(asyncDrawable);
                }
                task.execute(resourceId);
            }
        } else {
            countCacheSuccess++;
            if (img != null) {
                increaseCounter(key, img, bitmap);
            }
        }
    }

    /**
     * load a bitmap async with a callback (IOnBitmapLoadedHandler)
     * the same bitmap (depending on resourceId) will not loaded async for multiple times at the same time
     * @param key the key which will perform as a primary key in the map
     * @param resourceId the id to load the bitmap
     * @param onBitmapLoadedHandler the callback
     */
    public void loadBitmapAsync (final String key, final int resourceId, final IOnBitmapLoadedHandler onBitmapLoadedHandler) {
        synchronized (lock_loadingBitmaps) {
            // The duplicate check runs before the null-key check. A handler that is already
            // loading the same resourceId returns silently. HandlerMapping.hashCode dereferences
            // the handler, so a null handler throws NullPointerException here.
            if (loadingBitmaps.contains(new HandlerMapping(onBitmapLoadedHandler, resourceId))) {
                return;
            }
        }
        if (key == null) {
            throw new IllegalArgumentException("key null");
        }
        countCacheRequest++;
        final Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            final BitmapLoaderTask<Integer, Void, Bitmap> task = new ResourceBitmapLoaderTask(onBitmapLoadedHandler, key);
            synchronized (lock_loadingBitmaps) { // todo is this synchronization OK?
                log.debug("add " + onBitmapLoadedHandler);
                // This entry leaves the set in BitmapLoaderTask.onPostExecute; the mapping holds
                // the handler, so it is still reachable there. Until then, repeat requests for
                // this handler and resourceId return early.
                loadingBitmaps.add(new HandlerMapping(onBitmapLoadedHandler, resourceId));
            }
            log.debug("task.execute");
            task.execute(resourceId);
            log.debug("task started");
        } else {
            countCacheSuccess++;
            if (onBitmapLoadedHandler != null) {
                increaseCounter(key, onBitmapLoadedHandler, bitmap);
            }
        }
    }

    /**
     *  release a bitmap which is no longer used by a view
     */
    @SuppressWarnings("ConstantConditions")
    public void releaseBitmap (String key, Bitmap bitmap) {
        if ( key == null ) return;
        synchronized (lock_keyMap) {
            printLog();
            countBitmapReleased++;
            final Integer counter = keyMap.get(key);
            // A key whose count is missing or at most 1 is dropped from keyMap, so a later
            // eviction of its bitmap counts as recycled.
            if (counter == null || counter - 1 <= 0) {
                keyMap.remove(key);
            }
        }
    }

    // The first call fixes the context for the singleton; the contexts of later calls are ignored.
    public static ImageHandler getImageHandler (final Context cn) {
        if ( handler == null ) {
            handler = new ImageHandler( cn );
        }
        return handler;
    }

    public static ImageHandler getImageHandler () {
        if ( handler == null ) {
            // Falls back to the context from ThreadUtils when no caller supplied one.
            handler = new ImageHandler( ThreadUtils.getContext() );
        }
        return handler;
    }


    // ### rest ###

    @Override
    public void putAll(Map<? extends String, ? extends Bitmap> map) {

    }

    /**
     *  does clear all cached entries
     */
    @Override
    public void clear() {
        // The flag is true only while evictAll runs, so only the entryRemoved callbacks fired by
        // this clear see it.
        clearCalled = true;
        cache.evictAll();
        clearCalled = false;
    }

    @Override
    public boolean containsKey(Object key) {
        // The PLACEHOLDER key is present only once a placeholder is set.
        if (PLACEHOLDER.equals(key)) {  // todo how can I check if an image is the placeholder an not the default string?
            return placeHolder != null;
        } else if (key instanceof String) {
            return cache.get((String) key) != null;
        }
        return false;
    }

    @Override
    public boolean containsValue(Object obj) {
        return false;
    }

    @Override
    public Set<Entry<String, Bitmap>> entrySet() {
        return null;
    }

    @Override
    public Bitmap get(Object obj) {
        // PLACEHOLDER never reaches the cache; it maps to the placeHolder field.
        if (PLACEHOLDER.equals(obj)) {
            return placeHolder;
        } else if (obj instanceof String) {
            return cache.get((String) obj);
        }
        return null;
    }

    public byte[] getAsByteArray(Object obj) {
        // get returns null on a miss or a non-String key, so the conversion receives null then.
        return ImageUtils.bitmapToByteArray(get(obj));
    }

    @Override
    public boolean isEmpty() {
        // The placeholder is not stored in the cache, so it is never counted here.
        return cache.size() == 0;
    }

    @Override
    public Set<String> keySet() {
        return null;
    }

    @Override
    public Bitmap put(String s, Bitmap bitmap) {
        // LruCache rejects null keys and values; this returns the bitmap previously stored under
        // s, or null.
        return cache.put(s, bitmap);
    }

    @Override
    public Bitmap remove(Object obj) {
        if (obj instanceof String) {
            return cache.remove((String) obj);
        }
        return null;
    }

    @Override
    public int size() {
        return cache.size();
    }

    @Override
    public Collection<Bitmap> values() {
        return null;
    }

    /**
     * cancel a potential bitmap work when it has the same source
     * @param data the source
     * @param imageView the imgeView where the data should be added to
     * @return true if a new task may be started
     */
    public boolean cancelPotentialWork(Object data, ImageView imageView) {
        // Returns false when the view already has a live task for equal data. Returns true when
        // there is no task, or after cancelling a task for different data.
        final ImageViewBitmapLoaderTask<?, ?, ?> bitmapWorkerTask = getBitmapLoaderTask(imageView);
        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.data;
            // Byte-array sources compare by reference here, because arrays use identity equals.
            if ( ! bitmapData.equals(data) ) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    private ImageViewBitmapLoaderTask<?, ?, ?> getBitmapLoaderTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable downloadedDrawable = (AsyncDrawable)drawable;
                return downloadedDrawable.getBitmapLoaderTask();
            }
        }
        return null;
    }

    /**
     * a dummy bitmap drawable for remember the loader task for a ImageView
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<ImageViewBitmapLoaderTask> bitmapLoaderTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, ImageViewBitmapLoaderTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapLoaderTaskReference = new WeakReference<>(bitmapWorkerTask);
        }

        public ImageViewBitmapLoaderTask<?, ?, ?> getBitmapLoaderTask() {
            // The weak reference keeps the drawable from holding a finished task. null means the
            // task was collected and the view counts as having no pending work.
            return bitmapLoaderTaskReference.get();
        }
    }

    /**
     * count the usage of the key and set the bitmap to the image view
     */
    protected void increaseCounter(String key, ImageView imageView, Bitmap bitmap) {
        // The bitmap is set while lock_keyMap is held. Callers reach this from the main thread,
        // either directly or from onPostExecute.
        synchronized (lock_keyMap) {
            Integer counter = keyMap.get(key);
            if (counter == null) {
                keyMap.put(key, 1);
            } else
                keyMap.put(key, counter + 1);
            if (imageView != null) {
                countBitmapSetToImageView++;
                log.debug("imageView.setImageBitmap");
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    protected void increaseCounter(String key, IOnBitmapLoadedHandler handler, Bitmap bitmap) {
        synchronized (lock_keyMap) {
            Integer counter = keyMap.get(key);
            if (counter == null) {
                keyMap.put(key, 1);
            } else
                keyMap.put(key, counter + 1);
            if (handler != null) {
                countBitmapSetToImageView++;
                log.debug("set bitmap to handler");
                // The callback runs while lock_keyMap is held, so it must not wait on another
                // thread that needs this lock.
                handler.onBitmapLoaded(key, bitmap);
            }
        }
    }


    /**
     * a bitmap loader task for loading in a AsyncTask and set it to an imageView async
     * merges the AsyncTask and ImageView functionality
     */
    private abstract class ImageViewBitmapLoaderTask<Params, Progress, Result> extends AsyncTask<Params, Void, Bitmap> {

        // Params is the type of the parameters sent to the task upon execution
        // Progress is the type of the progress units published during the background computation
        // Result is the type of the result of the background computation.
        protected String key;
        /**
         * data stays Integer 0 until doInBackground stores the real source, so a task that has not
         * run yet never matches and is cancelled for the new request.
         */
        protected Object data = 0;
        /**
         * The view is held weakly so a pending task does not keep a discarded view alive. A
         * collected view just skips the display step.
         */
        WeakReference<ImageView>    result;

        public ImageViewBitmapLoaderTask(ImageView imageView, String key) {
            this.key = key;
            this.result = new WeakReference<>( imageView );
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The bitmap is cached before it is shown, so a request arriving after this point hits
            // the cache. A null result (decode failure or no key) is neither cached nor shown.
            if (bitmap != null) {
                // store the result in the cache if it's not null and the key is not null (which should never happen)
                if (key != null) {
                    log.debug("put image in map");
                    ImageHandler.this.put(key, bitmap);
                    countBitmapLoaded++;
                }
            }
            // call the hook after storing in cache
            if (result != null && bitmap != null) {
                log.debug("try to set image");
                final ImageView result = ImageViewBitmapLoaderTask.this.result.get();
                if (result != null) {
                    increaseCounter(key, result, bitmap);
                }
            }
        }
    }

    /**
     * add a keychain to the callback so the callback won't loaded the same bitmap async for multiple times at the same time
     */
    private class HandlerMapping {
        public final Object value;
        public final IOnBitmapLoadedHandler handler;

        public HandlerMapping (IOnBitmapLoadedHandler handler, Object value) {
            this.handler = handler;
            this.value = value;
        }

        @Override
        public int hashCode() {
            // hashCode and equals both combine handler and value; they must stay consistent or the
            // HashSet lookups in loadingBitmaps stop matching.
            return handler.hashCode() + value.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj instanceof HandlerMapping) {
                result = handler.equals(((HandlerMapping) obj).handler) && value.equals(((HandlerMapping) obj).value);
                log.warn(result ? "equal" : "not equal");
            } else {
                log.warn("not equal");
            }
            return result;
        }
    }

    /**
     * handler callback for bitmap load event
     */
    public interface IOnBitmapLoadedHandler {
        void onBitmapLoaded (String key, Bitmap bitmap);
    }

    /**
     *
     * Bitmap loader task which uses a callback
     * @param <Params> The type of the parameters sent to the task upon execution.
     * @param <Progress> The type of the progress units published during the background computation.
     * @param <Result> The type of the result of the background computation.
     */
    private abstract class BitmapLoaderTask<Params, Progress, Result> extends AsyncTask<Params, Void, Bitmap> {
        WeakReference<IOnBitmapLoadedHandler> handler;
        protected String key;
        protected Object data;

        public BitmapLoaderTask (IOnBitmapLoadedHandler handler, String key) {
            this.key = key;
            this.handler = new WeakReference<>(handler);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                if (key != null) {
                    log.debug("put bitmap in map");
                    ImageHandler.this.put(key, bitmap);
                    countBitmapLoaded++;
                }
            }
            if (handler != null) {
                final IOnBitmapLoadedHandler resultHandler = handler.get();
                if (resultHandler != null) {
                    synchronized (lock_loadingBitmaps) {
                        log.debug("remove " +resultHandler);
                        // data holds the boxed resource id set in doInBackground, so this mapping
                        // equals the one added in loadBitmapAsync for the same handler. It goes
                        // after a failed decode too, so a later request can try again.
                        loadingBitmaps.remove(new HandlerMapping(resultHandler, data));
                    }
                    if (bitmap != null) {
                        increaseCounter(key, resultHandler, bitmap);
                    }
                }
            }
        }
    }

    /**
     * Bitmap loader task which loads an image from a byteArray in a AsyncTask
     */
    private class ByteArrayImageViewLoaderTask extends ImageViewBitmapLoaderTask<byte[], Void, Bitmap> {

        /**
         * @param imageView   ImageView for the result of this task
         * @param simpleId the key under which the result is cached
         */
        public ByteArrayImageViewLoaderTask (ImageView imageView, String simpleId) {
            super( imageView, simpleId );
        }

        @Override
        protected Bitmap doInBackground(byte[]... params) {
            data = params[0];
            Bitmap bitmap = null;
            try {
                // decodeByteArray returns null for data it cannot decode, and then nothing is
                // cached or shown.
                bitmap = BitmapFactory.decodeByteArray(params[0], 0, params[0].length);
            } catch (Exception e) {
                log.error("couldn't decode byteArray", e);
            }
            return bitmap;
        }
    }

    /**
     * Bitmap loader task which loads an image from a byteArray in a AsyncTask
     * the image gets converted to rounded image
     */
    private class RoundedByteArrayBitmapLoaderTask extends ImageViewBitmapLoaderTask<byte[], Void, Bitmap> {

        /**
         * @param imageView ImageView for the result of this task
         * @param simpleId the key under which the result is cached
         */
        public RoundedByteArrayBitmapLoaderTask(ImageView imageView, String simpleId) {
            super( imageView, simpleId );
        }

        @Override
        protected Bitmap doInBackground(byte[]... params) {
            data = params[0];
            Bitmap bitmap = null;
            try {
                // The rounded bitmap is cached under the caller's key, separate from any unrounded
                // entry.
                bitmap = ImageUtils.getRoundedBitmap(BitmapFactory.decodeByteArray(params[0], 0, params[0].length));
            } catch (Exception e) {
                log.error("couldn't decode byteArray", e);
            }
            return bitmap;
        }
    }

    /**
     * Bitmap loader task which loads an image from resource id in a AsyncTask
     */
    private class ResourceImageViewLoaderTask extends ImageViewBitmapLoaderTask<Integer, Void, Bitmap> {
        public ResourceImageViewLoaderTask(ImageView imageView, String key) {
            super( imageView, key );
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            data = params[0];
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeResource(context.getResources(), params[0]);
            } catch (Exception e) {
                log.error("couldn't decode Resource", e);
            }
            return bitmap;
        }
    }

    /**
     * Bitmap loader task which loads an image from resource id in a Async
     */
    private class ResourceBitmapLoaderTask extends BitmapLoaderTask<Integer, Void, Bitmap> {

        public ResourceBitmapLoaderTask(IOnBitmapLoadedHandler handler, String key) {
            super( handler, key );
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            log.debug("do in background");
            data = params[0];
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeResource(context.getResources(), params[0]);
            } catch (Exception e) {
                log.error("couldn't decode Resource", e);
            }
            return bitmap;
        }
    }

    // for logging proposes so method only
    public static void printLog () {
        // The counters are static and updated without a common lock, so the printed values are
        // approximate.
        log.warn(
                "countCacheRequest " + countCacheRequest + "\n" +
                "countCacheSuccess " + countCacheSuccess + "\n" +
                "countBitmapSetToImageView " + countBitmapSetToImageView + "\n" +
                "countBitmapLoaded " + countBitmapLoaded + "\n" +
                "countBitmapReleased " + countBitmapReleased + "\n" +
                "countEntryRemoved " + countEntryRemoved + "\n" +
                "countBitmapRecycled " + countBitmapRecycled
        );
    }
}
