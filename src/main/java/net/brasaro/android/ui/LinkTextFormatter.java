/*
 * Puts text into a TextView and makes one substring of it an underlined, clickable link. setView
 * must come first, because every other method reads the view. setText supplies the text, and
 * setLinkedText then wraps the chosen substring in a ClickableSpan that runs a callback.
 */
package net.brasaro.android.ui;

import android.content.res.Resources;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import net.brasaro.android.api.delegates.Action0;

public class LinkTextFormatter
{
    protected final Resources resources;
    protected TextView view;

    public LinkTextFormatter(Resources resources)
    {
        this.resources = resources;
    }

    public final void setView(TextView view)
    {
        this.view = view;
    }

    public final void setText(String text)
    {
        this.view.setText(text, TextView.BufferType.SPANNABLE);
    }

    public final void setLinkedText(String linkedSubText, final Action0 callback)
    {
        // Links into the view's current text, so setText must run first; if the substring is
        // absent, the text is applied unchanged.
        CharSequence css = linkify(view.getText(), linkedSubText,
                new ClickableSpan()
                {
                    @Override
                    public final void onClick(View view)
                    {
                        // A null callback is allowed, and the tap then does nothing.
                        if (callback != null)
                        {
                            callback.call();
                        }
                    }
                }
        );

        applyText(css);
    }

    protected final void applyText(CharSequence css)
    {
        this.view.setText(css, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan.
        this.view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Only the first occurrence is linked, e.g. "Read the terms" with "terms" gets both spans over
     * 9 to 14. Null text is returned as null, and a missing substring returns the text as it was.
     */
    protected static CharSequence linkify(CharSequence text, String linkedSubstring, ClickableSpan clickHandler)
    {
        if (text != null)
        {
            String stringText = text.toString();
            if (stringText.contains(linkedSubstring))
            {
                int pos = stringText.indexOf(linkedSubstring);
                // Building the SpannableString from the CharSequence carries over spans the text
                // already has, so earlier links survive.
                SpannableString ss = new SpannableString(text);
                ss.setSpan(new UnderlineSpan(), pos, pos + linkedSubstring.length(), 0);
                ss.setSpan(clickHandler, pos, pos + linkedSubstring.length(), 0);
                text = ss;
            }
        }
        return text;
    }

    protected final String getString(int messageKey)
    {
        return resources.getString(messageKey);
    }
}
