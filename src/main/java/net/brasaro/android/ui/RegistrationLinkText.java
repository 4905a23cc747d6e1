package net.brasaro.android.ui;

import android.content.res.Resources;
import android.text.style.ClickableSpan;
import android.view.View;

import net.brasaro.android.R;
import net.brasaro.android.api.delegates.Action0;
import net.brasaro.android.utility.LinkHandler;

public final class RegistrationLinkText extends LinkTextFormatter
{
    final LinkHandler utils;

    public RegistrationLinkText(LinkHandler utils, Resources resources)
    {
        super(resources);
        this.utils = utils;
    }

    /**
     * Both link titles are inserted into the header, so a later linkify call can find them in the
     * view's text.
     */
    public final void setRegisterHeader()
    {
        this.setText(resources.getString(R.string.screen_register_links_header,
                getString(R.string.screen_register_links_terms_of_use),
                getString(R.string.screen_register_links_privacy_policy)));
    }

    /**
     * Links the text of linkTextKey to the URL of urlKey; both keys are resource ids. The callback
     * may be null; when present it runs after the URL opens. setRegisterHeader must run first so
     * the text contains the linked string.
     */
    public final void setTermsLinks(int linkTextKey, int urlKey, final Action0 callback)
    {
        final String linkText = getString(linkTextKey);
        final String url = getString(urlKey);

        CharSequence linkedText = linkify(view.getText(), linkText,
                new ClickableSpan()
                {
                    @Override
                    public final void onClick(View view)
                    {
                        utils.openUrl(url);

                        if (callback != null)
                        {
                            callback.call();
                        }
                    }
                }
        );

        applyText(linkedText);
    }
}
