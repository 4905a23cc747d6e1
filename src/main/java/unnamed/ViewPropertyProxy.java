package unnamed;

import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Pivot, translation, scale and opacity of a view. Views have these as their own properties from
 * API 11. Before that needsProxy is true, and wrap gives a proxy that holds the values and applies
 * them through an Animation kept at its end on the view.
 */
public final class ViewPropertyProxy extends Animation {

    public static final boolean needsProxy = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

    private static final WeakHashMap<View, ViewPropertyProxy> proxies = new WeakHashMap<View, ViewPropertyProxy>();

    private final WeakReference<View> view;
    private float pivotX;
    private float pivotY;
    private float translationX;
    private float translationY;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float alpha = 1.0f;

    /**
     * One proxy per view, made again if something else replaced the view's animation.
     */
    public static ViewPropertyProxy wrap(View view) {
        ViewPropertyProxy proxy = proxies.get(view);
        if (proxy == null || proxy != view.getAnimation()) {
            proxy = new ViewPropertyProxy(view);
            proxies.put(view, proxy);
        }
        return proxy;
    }

    private ViewPropertyProxy(View view) {
        this.view = new WeakReference<View>(view);
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        invalidateView();
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
        invalidateView();
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
        invalidateView();
    }

    public void setTranslationX(float translationX) {
        this.translationX = translationX;
        invalidateView();
    }

    public void setTranslationY(float translationY) {
        this.translationY = translationY;
        invalidateView();
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
        invalidateView();
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
        invalidateView();
    }

    private void invalidateView() {
        View target = view.get();
        if (target != null) {
            // The transformed view may draw outside its bounds, so its parent redraws too.
            if (target.getParent() instanceof View) {
                ((View) target.getParent()).invalidate();
            }
            target.invalidate();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        t.setAlpha(alpha);
        Matrix matrix = t.getMatrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);
        matrix.postTranslate(translationX, translationY);
    }
}
