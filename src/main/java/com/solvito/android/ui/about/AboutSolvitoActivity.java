package com.solvito.android.ui.about;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solvito.android.ui.UiResources;
import com.solvito.android.ui.activity.SolvitoBaseActivity;

public class AboutSolvitoActivity extends SolvitoBaseActivity
{

	/* (non-Javadoc)
	 * @see com.solvito.android.ui.activity.SolvitoBaseActivity#getActionBarTitle()
	 */
	@Override
	protected final String getActionBarTitle()
	{
		return this.getResources().getString(UiResources.StringIds.about_solvito_title);
	}

	/* (non-Javadoc)
	 * @see com.solvito.android.ui.activity.SolvitoBaseActivity#loadActivityViews()
	 */
	@Override
	protected final void loadActivityViews()
	{
		// Must stay: the base onCreate throws if the super call is skipped.
		super.loadActivityViews();
		setContentView(UiResources.LayoutIds.about_solvito);
	}

	/**
	 * Click handler for web link button which launches an Intent to view
	 * the website.
	 *
	 * @param view
	 *            the clicked view
	 */
	public void webClicked(View view)
	{
		// Opens the URL from string resources in whichever app handles ACTION_VIEW; startActivity
		// throws ActivityNotFoundException if none does.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(UiResources.StringIds.about_solvito_full_url)));
		startActivity(intent);
	}

	/**
	 * Click handler for contact link button which launches an Intent to send
	 * an email to the contact email address.
	 *
	 * @param view
	 *            the clicked view
	 */
	public void contactClicked(View view)
	{
		// ACTION_SENDTO with a mailto URI limits the handlers to mail apps; the address comes from
		// string resources.
		Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
				getString(UiResources.StringIds.about_solvito_contact_email), null));
		startActivity(mailIntent);
	}
}
