/*
 * Shows an image fetched from a URL, switching between a spinner (child 0) and an image view
 * (child 1). setRemoteUrl cancels any earlier request and starts a load through a single
 * ImageLoader shared by all instances and backed by a ValidatingImageCache. Each request's
 * callback checks that its URL is still the current one before touching the view, so late results
 * for an old URL are dropped. A null URL or a failed load shows the placeholder. The inner image
 * view can optionally darken while pressed.
 */
package com.solvito.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.solvito.util.IoUtils;
import com.solvito.util.Logger;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.InputStream;

import unnamed.DisplayUtils;
import unnamed.ValidatingImageCache;
import unnamed.DownloadListener;
import unnamed.ImageLoader;

public class CachedImageView extends ViewSwitcher {

    /**
     * Tag used for logging.
     */
    private static final String TAG = Logger.buildTag("CachedImageView", CachedImageView.class);

    /**
     * Static, so every CachedImageView shares one loader and its cache; it is created on first use
     * with the application context.
     */
    private static ImageLoader imageLoader;

    private ProgressBar spinner;

    private Handler handler = new Handler();
    private String remoteUrl;
    private boolean showSpinner = true;
    private Drawable placeholder;
    private DownloadListener currentCallback;
    private int desiredSize = -1;
    ImageView imageView;

    public CachedImageView(Context context) {
        super(context);
        init(context);
    }

    public CachedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setDesiredScaledImageSizeInPx(int desiredSize) {
        this.desiredSize = desiredSize;
    }

    /**
     * Subclasses may supply another ImageView; setDarkenOnTouch only has an effect on the default
     * PressableImageView.
     */
    protected ImageView createImageView(Context context) {
        return new PressableImageView(context);
    }

    private void init(Context c) {
        spinner = new ProgressBar(c);
        spinner.setIndeterminate(true);
        // Adds the spinner at index 0; the image view added next at index 1 relies on that child
        // already being present.
        setSpinnerSize(DisplayUtils.dpToPx(24, getContext()));


        imageView = createImageView(c);

        FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                                             LayoutParams.MATCH_PARENT);


        this.addView(imageView, 1, layoutparams);

        // Starts with the default placeholder resource, and showContent then displays the image
        // child.
        setPlaceholder(null);

        showContent();
    }

    public void setSpinnerSize(int size) {
        // The spinner is removed and re-added at index 0, so the child order stays spinner first,
        // image second.
        removeView(spinner);
        FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(size, size);
        layoutparams.gravity = Gravity.CENTER;
        this.addView(spinner, 0, layoutparams);
    }

    public void setDarkenOnTouch(boolean darken) {
        if (imageView instanceof PressableImageView) {
            PressableImageView imageView = (PressableImageView) this.imageView;
            imageView.setDarkenOnTouch2(darken);
        }
    }

    public final void hideSpinner() {
        spinner.setVisibility(View.INVISIBLE);
    }

    /**
     * Set the default placeholder to use while images are loading.
     *
     * @param placeholder - the drawable to show while images are loading, or null for the default
     */
    public void setPlaceholder(Drawable placeholder) {
        if (placeholder == null) {
            placeholder = getResources().getDrawable(UiResources.DrawableIds.image_placeholder);
        }

        this.placeholder = placeholder;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.imageView.setScaleType(scaleType);
    }

    /**
     * Note that use of this method invalidates the current remote url.
     */
    public void setImageDrawable(Drawable drawable) {
        // Clearing the URL first makes any pending callback see a stale URL, so a late download
        // cannot overwrite this drawable.
        setRemoteUrl(null);
        this.imageView.setImageDrawable(drawable);
    }

    /**
     * Note that use of this method invalidates the current remote url.
     */
    public void setImageResource(int resId) {
        setRemoteUrl(null);
        this.imageView.setImageResource(resId);
    }

    public void setShowSpinner(boolean showSpinner) {
        this.showSpinner = showSpinner;
        // Turning the spinner off also reveals the image child straight away, even during a load.
        if (!showSpinner) {
            showContent();
        }
    }

    public final void showPlaceholder() {
        imageView.setImageDrawable(placeholder);
        showContent();
    }

    private void showContent() {
        spinner.setVisibility(INVISIBLE);
        setDisplayedChild(1);
    }

    public synchronized void setRemoteUrl(final String url) {
        // Compared before remoteUrl is replaced, because isCurrentUrl reads the stored value.
        // Passing the current URL again leaves the pending load alone, null shows the placeholder,
        // and a new URL starts a load.
        boolean urlHasChanged = !isCurrentUrl(url);
        String oldUrl = this.remoteUrl;
        this.remoteUrl = url;

        if (url == null) {
            showPlaceholder();
        }
        else {
            if (urlHasChanged) {
                ImageLoader loader = getImageLoader();
                // With the spinner enabled the switcher shows child 0; otherwise the image child
                // shows the placeholder until the result arrives.
                if (showSpinner) {
                    spinner.setVisibility(VISIBLE);
                    setDisplayedChild(0);
                }
                else {
                    imageView.setImageDrawable(placeholder);
                }

                if (oldUrl != null) {
                    // clear out the old request if possible
                    ImageLoader.cancel(Uri.parse(oldUrl), currentCallback);
                }
                // Each callback captures its own url, which lets a result be checked against the
                // URL current when it arrives.
                currentCallback = new DownloadListener() {
                    @Override
                    public void onSuccess(InputStream imageStream) {
                        // show the stream only if the url hasn't changed meanwhile
                        if (CachedImageView.this.isCurrentUrl(url)) {
                            Bitmap bitmap = BitmapFactoryInstrumentation.decodeStream(imageStream);
                            imageView.setImageBitmap(bitmap);
                            showContent();
                        }
                        // The stream is closed whether or not the bitmap was shown.
                        IoUtils.closeQuietly(imageStream);
                    }

                    @Override
                    public void onFailure(int errorcode) {
                        // fall back to the placeholder only if the url hasn't changed meanwhile
                        if (CachedImageView.this.isCurrentUrl(url)) {
                            showPlaceholder();
                        }
                    }
                };
                Uri uri = Uri.parse(url);
                loader.load(uri, handler, currentCallback);
            }
        }
    }

    /**
     * Synchronized so callbacks read the URL under the same lock that setRemoteUrl holds while
     * writing it.
     */
    private synchronized String getRemoteUrl() {
        return remoteUrl;
    }

    private boolean isCurrentUrl(final String url) {
        final String currentUrl = getRemoteUrl();
        // A null current URL matches nothing, so after setRemoteUrl(null) every pending callback
        // is ignored.
        return currentUrl != null && currentUrl.equals(url);
    }

    /**
     * Override this to change the imageloder.
     */
    protected ImageLoader getImageLoader() {
        return obtainLoader(getContext().getApplicationContext());
    }

    private synchronized ImageLoader obtainLoader(final Context context) {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(new ValidatingImageCache(context));
        }
        return imageLoader;
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        // Also forwarded to the inner image so the image child respects the same minimum.
        super.setMinimumWidth(minWidth);
        imageView.setMinimumWidth(minWidth);
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        super.setMinimumHeight(minHeight);
        imageView.setMinimumHeight(minHeight);
    }

    /**
     * An ImageView that can draw a dark overlay while a touch is down and then forward the click
     * to its parent.
     */
    private static final class PressableImageView extends ImageView {
        private boolean pressed = false;
        private boolean darkenOnTouch;

        public PressableImageView(Context context) {
            super(context);
        }

        public final void setDarkenOnTouch2(boolean darkenOnTouch) {
            this.darkenOnTouch = darkenOnTouch;
        }

        @Override
        protected final void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The overlay is black at alpha 0x80 and covers the whole canvas, drawn after the
            // image.
            if (pressed && darkenOnTouch) {
                Paint paint = new Paint();
                Rect rect = new Rect();
                rect.left = 0;
                rect.top = 0;
                rect.right = canvas.getWidth();
                rect.bottom = canvas.getHeight();
                paint.setColor(0x80000000);
                canvas.drawRect(rect, paint);
            }
        }

        @Override
        public final boolean onTouchEvent(MotionEvent event) {
            // While darkening is on, the listed actions are consumed here; other actions, such as
            // moves, go to the ImageView's own handling.
            if (darkenOnTouch) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_POINTER_UP: {
                        pressed = true;
                        invalidate();
                        return true;
                    }

                    case MotionEvent.ACTION_CANCEL: {
                        pressed = false;
                        invalidate();
                        return true;
                    }

                    case MotionEvent.ACTION_UP: {
                        pressed = false;
                        invalidate();
                        ((View) getParent()).performClick();
                        return true;
                    }
                }
            }

            return super.onTouchEvent(event);
        }
    }

}
