package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

/**
 * Holds a picture generated from a parsed SVG together with its bounds.
 */
public final class c {

  private Picture a;
  private RectF b;
  private RectF c = null;
  
  /**
   * The picture and bounds are stored as given; no copy is made here.
   */
  c(Picture picture, RectF bounds) {
    this.a = picture;
    this.b = bounds;
  }

  /**
   * Create a {@link android.graphics.drawable.PictureDrawable} that will render this picture.
   */
  public final PictureDrawable a() {
	// Each call returns a new drawable over the same picture.
	return new PictureDrawable(a);
  }
  
  // Stores the limits rectangle of the picture.
  final void a(RectF limits)
  {
	  c = limits;
  }
}
