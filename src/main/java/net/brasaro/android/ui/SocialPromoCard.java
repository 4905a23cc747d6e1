/*
 * Promo card that, when tapped, logs an analytics event for the recent searches screen and opens
 * the social login choice activity.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import net.brasaro.android.R;
import net.brasaro.android.activity.social.SocialLoginChoiceActivity;
import net.brasaro.android.analytics.AnalyticsLogger;

public class SocialPromoCard extends LinearLayout implements View.OnClickListener {

    private final Context context;

    public SocialPromoCard(Context context) {
        super(context);
        this.context = context;
        View promoCard = LayoutInflater.from(context).inflate(R.layout.social_promo_card, null);
        addView(promoCard, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The listener is on the inflated card child, not on this view; the context stored by the
        // constructor is the one that starts the activity.
        promoCard.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AnalyticsLogger.logEvent("RecentSearches", "RegisterOrLogIn", "");
        context.startActivity(new Intent(context, SocialLoginChoiceActivity.class));
    }
}
