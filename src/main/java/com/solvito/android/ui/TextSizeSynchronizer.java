package com.solvito.android.ui;

import android.view.View;
import android.widget.TextView;

import com.solvito.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps several auto-resizing text views at one size. Whenever one resizes, every visible,
 * already-resized view gets the smallest size among them.
 */
public class TextSizeSynchronizer implements AutoResizeTextHelper.ResizeListener {

    private final static String TAG = Logger.buildTag("TravelApp", TextSizeSynchronizer.class);

    private List<ResizableTextHost> resizers = new ArrayList<ResizableTextHost>();

    /**
     * Instantiates a class that will synchronize the size of multiple auto resizing text views
     */
    public static TextSizeSynchronizer of(ResizableTextHost... hosts) {
        ResizableTextHost host;
        TextSizeSynchronizer sync = new TextSizeSynchronizer();

        for (int i = 0; i < hosts.length; i++) {
            host = hosts[i];
            sync.resizers.add(host);
            host.getResizer().setResizeListener(sync);
        }

        return sync;
    }

    /**
     * Applies the smallest fitted text size among the applicable views to all of them.
     */
    @Override
    public final void onTextResized() {
        // The first applicable view contributes its current size, and later ones their fitted
        // size. Example: 18, then 16 and 20, gives 16. With no applicable view, nothing is
        // applied.
        float applicableSize = 0;

        TextView target;
        for (ResizableTextHost textHost : resizers) {
            target = textHost.getTextView();
            if (isApplicable(textHost)) {

                /*
                 * if this is the first view hit
                 */
                if (applicableSize == 0)
                    applicableSize = target.getTextSize();
                else
                    applicableSize = Math.min(applicableSize, textHost.getResizer().getFittedTextSize());
            }
        }

        String logMessage = "textSize : size to apply to all valid views: " + applicableSize;


        for (ResizableTextHost textHost : resizers) {
            if (isApplicable(textHost)) {
                textHost.getResizer().applyTextSize(applicableSize);
            }
        }
    }

    /**
     * Does a view actually qualify for size synchronizing?
     */
    private static boolean isApplicable(ResizableTextHost view) {
        // The view must be visible and must have been resized at least once.
        return view.getTextView().getVisibility() == View.VISIBLE
               && view.getResizer().isResized();
    }

}
