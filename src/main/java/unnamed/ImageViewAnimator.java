/*
 * Runs one property animation on an ImageView from the values in an AnimationRequest and relays
 * the animator's lifecycle events to an optional AnimationCallback. cancel() clears the shared
 * isActive flag, and from then on the start, repeat, end and cancel events are all suppressed. The
 * end event reaches a callback at most once for the life of the instance, even across several
 * start calls.
 */
package unnamed;

import android.widget.ImageView;

import com.solvito.util.Logger;

public class ImageViewAnimator implements AnimationTarget
{
	private static final String TAG = Logger.buildTag("skyscanner", ImageViewAnimator.class);

	private final ImageView imageView;
	private ViewAnimationBuilder animator;
	/**
	 * Cleared by cancel() and never set back, so a cancelled instance stays silent even if start
	 * is called again.
	 */
	private boolean isActive = true;
	/**
	 * Set on the first forwarded end and never cleared, so a later start on this instance never
	 * delivers onAnimationEnd.
	 */
	private boolean animationEnded = false;

	public ImageViewAnimator(ImageView imageView)
	{
		this.imageView = imageView;
	}

	public final void cancel()
	{
		isActive = false;
		if (animator != null)
		{
			animator.cancel();
		}
	}

	public final void start(final AnimationRequest request)
	{
		start(request, null);
	}

	@Override public final void start(final AnimationRequest request, final AnimationCallback callback)
	{
		// Kept in a field so that cancel() can stop the running animation; the listener nulls it
		// again on end or cancel.
		animator = ViewAnimationBuilder.getInstance(imageView);
		animator.alpha(request.getAlpha())
				.translationY(request.getTranslationY())
				.scaleX(request.getScaleX())
				.scaleY(request.getScaleY())
				.setDuration(request.getDuration())
				.translationX(request.getTranslationX());

		animator.setListener(new ObservableAnimator.Listener()
		{
			@Override public final void onEnd(final ObservableAnimator animation)
			{
				// Cleared before any early return, so a later cancel() only flips isActive and
				// does not touch a finished animator.
				animator = null;

				if (callback == null || !isActive || animationEnded)
				{
					String.format("onAnimationEnd listener already called - ignoring");
					return;
				}

				String.format("onAnimationEnd calling listener");
				animationEnded = true;
				callback.onAnimationEnd(animation);
			}

			@Override public final void onStart(final ObservableAnimator animation)
			{
				if (callback == null || !isActive)
				{
					return;
				}

				callback.onAnimationStart(animation);
			}

			@Override public final void onCancel(final ObservableAnimator animation)
			{
				animator = null;

				if (callback == null)
				{
					return;
				}

				if (!isActive)
				{
					return;
				}

				callback.onAnimationCancel(animation);
			}

			@Override public final void onRepeat(final ObservableAnimator animation)
			{
				if (callback == null || !isActive)
				{
					return;
				}

				callback.onAnimationRepeat(animation);
			}
		});

		animator.start();
	}
}
