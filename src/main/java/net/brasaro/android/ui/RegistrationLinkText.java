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
     * Both keys are resource ids. The callback may be null; when present it runs after the URL
     * opens. setRegisterHeader must run first so the text contains the linked string.
     */
    public final void setTermsLinks(int termsUrlKey, int privacyPolicyUrlKey, final Action0 callback)
    {
        final String termsUrl = getString(termsUrlKey);
        final String privacyUrl = getString(privacyPolicyUrlKey);

        CharSequence setupPrivacyUrlSpan = linkify(view.getText(), termsUrl,
                new ClickableSpan()
                {
                    @Override
                    public final void onClick(View view)
                    {
                        utils.openUrl(privacyUrl);

                        if (callback != null)
                        {
                            callback.call();
                        }
                    }
                }
        );

        applyText(setupPrivacyUrlSpan);
    }
}
