/*
 * An abstract cached image view whose subclasses supply a key through showContent. Both
 * constructors store that key as cacheKey, and images are loaded through the ImageLoader that
 * getInstance returns.
 */
package com.solvito.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.solvito.android.ui.CachedImageView;
import com.solvito.util.Logger;

import unnamed.ImageLoader;

public abstract class HedoutImageView extends CachedImageView
{

    private static final String LOG = Logger.buildTag("HedoutImageView", HedoutImageView.class);
    private final String cacheKey;
    private final int version = 1;

    public HedoutImageView(Context context)
    {
        super(context);
        // showContent runs while the object is being constructed, which is before the subclass's
        // own field initializers have run.
        this.cacheKey = showContent();
    }

    public HedoutImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.cacheKey = showContent();
    }

    protected abstract String showContent();

    @Override
    protected final ImageLoader getImageLoader()
    {
        return ImageLoader.getInstance();
    }
}
