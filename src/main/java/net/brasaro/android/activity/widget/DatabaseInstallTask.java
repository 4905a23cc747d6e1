package net.brasaro.android.activity.widget;

import android.os.AsyncTask;

import com.solvito.android.sqlite3database.Sqlite3DatabaseAndroidConfiguration;

	/**
	 * The widget update task, run once the user has accepted internal storage for the place
	 * database (dialog 3128), and again by a recreated screen while loadPending is set. It moves or
	 * installs the database off the UI thread; afterwards the form is rebuilt from the database,
	 * or, if the database still cannot be installed, the no-space dialog (3126) is shown.
	 */
	final class DatabaseInstallTask extends AsyncTask<Void, Void, Boolean>
	{
		DatabaseInstallTask(final WidgetConfigurationActivity activity0)
		{
			activity = activity0;
		}

		@Override
		protected void onPreExecute()
		{
			WidgetConfigurationActivity.loadPending = true;
		}

		@Override
		protected Boolean doInBackground(final Void... params)
		{
			Sqlite3DatabaseAndroidConfiguration config = (Sqlite3DatabaseAndroidConfiguration) Sqlite3DatabaseAndroidConfiguration.getInstance();
			// Installs into internal storage when the database is not found elsewhere.
			config.enableInternalStorage();
			return config.isInstalled();
		}

		@Override
		protected void onPostExecute(final Boolean installed)
		{
			// A cancelled task leaves loadPending set, so the next onResume runs it again.
			WidgetConfigurationActivity.loadPending = false;
			if (installed) {
				activity.search.refreshPlaces();
				activity.updateFields();
			} else {
				activity.showDialog(3126);
			}
		}

		private final WidgetConfigurationActivity activity;
	}
