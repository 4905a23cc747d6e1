/*
 * Turns an incoming deep link into a search screen launch. Each time the activity resumes, it
 * reads the intent's data string and builds an intent for RealSearchActivity. It passes both to
 * CampaignIntentApplier.applyReferral, opens the intent through the shared MultiWindowStack and
 * finishes.
 */
package net.brasaro.android.activity;

import android.content.Intent;

import com.solvito.android.ui.activity.SolvitoBaseActivity;

import net.brasaro.android.api.model.Place;

import unnamed.CampaignIntentApplier;
import unnamed.DeeplinkAnalyticsTracker;
import unnamed.FlexibleDateConverter;
import unnamed.MultiWindowStack;
import unnamed.SearchLinkParser;
import unnamed.SearchQueryParser;

public class DeepLinkLauncherActivity extends SolvitoBaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        String link = getIntent().getDataString();
        Intent searchActivityIntent = new Intent(DeepLinkLauncherActivity.this, RealSearchActivity.class);
        // The query parser gets a date converter built from two patterns, yyMMdd and yyMM,
        // alongside the default search provider and the place repository.
        CampaignIntentApplier applier = new CampaignIntentApplier(
                new SearchLinkParser(),
                new SearchQueryParser(
                        new DefaultSearchProvider(),
                        Place.getRepository(),
                        new FlexibleDateConverter("yyMMdd", "yyMM")
                ),
                new DeeplinkAnalyticsTracker()
        );
        applier.applyReferral(searchActivityIntent, link);
        MultiWindowStack.getInstance().openWithExtras(DeepLinkLauncherActivity.this, searchActivityIntent);
        // Finishing after the hand-off keeps this launcher off the back stack.
        finish();
    }
}
