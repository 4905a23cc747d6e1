package com.solvito.android.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solvito.util.DateUtils;
import com.solvito.util.Logger;

import java.util.Date;

/**
 * Counts the days the app is launched and decides when to show a rating prompt. All state lives in
 * the private "RateAppDialogStats" preferences.
 */
public class RateAppDialog {

    private static final String TAG = Logger.buildTag("CoreUI", RateAppDialog.class);

    private static Intent rateIntent;

    /**
     * Updates a values within Shared Preferences to record for this launch. This call should be within your applications initialisation. It will increment the number of discrete launches on
     * different days.
     * 
     * @param context
     *            An in scope context used when saving preferences
     */
    public static void updateLaunchStats(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("RateAppDialogStats", Context.MODE_PRIVATE);

        // Init values
        int daysLaunched = sharedPreferences.getInt("keyDaysLaunched", 0);
        int daysLaunchedSinceLastPrompt = sharedPreferences.getInt("keyDaysLaunchedSinceLastPrompt", 0);

        // A missing key reads as 0, the epoch.
        Date firstLaunchDate = new Date();
        firstLaunchDate.setTime(sharedPreferences.getLong("keyFirstLaunchDate", 0L));
        Date lastLaunchDate = new Date();
        lastLaunchDate.setTime(sharedPreferences.getLong("keyLastLaunchDate", 0L));
        Date now = new Date();

        // Ensure values are sane?
        if (firstLaunchDate.getTime() > now.getTime()) {
            firstLaunchDate = now;
        }
        if (lastLaunchDate.getTime() > now.getTime()) {
            lastLaunchDate = now;
        }

        // If no days have been launched before, reset first launch date to now
        if (daysLaunched == 0) {
            firstLaunchDate = now;
        }

        // Update launch stats
        // Check: is it a different date?
        if (DateUtils.countDaysBetween(lastLaunchDate, now, false) > 0) {
            daysLaunched++;
            daysLaunchedSinceLastPrompt++;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("keyFirstLaunchDate", firstLaunchDate.getTime());
        editor.putLong("keyLastLaunchDate", now.getTime());
        editor.putInt("keyDaysLaunched", daysLaunched);
        editor.putInt("keyDaysLaunchedSinceLastPrompt", daysLaunchedSinceLastPrompt);
        editor.commit();
    }

    /**
     * Determines if the dialog should be shown based on the parameters as set in the PositionState object. This method will automatically update the Shared Preferences values appropriately if it
     * determines it should ultimately prompt the user. The boolean response of this call should be used to determine whether or not the dialog should be shown.
     * 
     * @param context
     *            An in scope context used when saving preferences
     * 
     * @return true if the dialog should be shown or, false if not
     */
    public static boolean shouldShowPrompt(Context context, PositionState state) {
        // Fields of state used here: startX caps the prompts shown (<=0 means no cap), and endX is
        // the minimum number of launch days. startY is the minimum days since first launch. endY
        // is the minimum launch days since the last prompt, skipped before the first prompt.
        // padding is the minimum days since the last prompt.
        boolean shouldShow = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("RateAppDialogStats", Context.MODE_PRIVATE);
        Date now = new Date();

        // The flag is set once the user chooses Yes.
        if (sharedPreferences.getBoolean("keyNeverShowAgain", false) == false) {
            int promptsShown = sharedPreferences.getInt("keyPromptsShown", 0);
            if (state.startX <= 0 || promptsShown < state.startX) {
                int daysLaunched = sharedPreferences.getInt("keyDaysLaunched", 0);
                if (daysLaunched >= state.endX) {
                    Date firstLaunchDate = new Date();
                    firstLaunchDate.setTime(sharedPreferences.getLong("keyFirstLaunchDate", 0L));
                    int daysSinceFirstLaunch = (int) DateUtils.countDaysBetween(firstLaunchDate, now, false);

                    if (daysSinceFirstLaunch >= state.startY) {
                        if (promptsShown <= 0 || sharedPreferences.getInt("keyDaysLaunchedSinceLastPrompt", 0) >= state.endY) {
                            Date lastPromptDate = new Date();
                            lastPromptDate.setTime(sharedPreferences.getLong("keyLastPromptDate", 0L));
                            int daysSinceLastPrompt = (int) DateUtils.countDaysBetween(lastPromptDate, now, false);

                            if (daysSinceLastPrompt >= state.padding) {
                                // We are going to show the prompt, so save some settings!
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                if (promptsShown == 0) { // If this is a first prompt, save the first prompt date
                                    editor.putLong("keyFirstPromptDate", now.getTime());
                                }

                                editor.putInt("keyPromptsShown", (promptsShown + 1));
                                editor.putLong("keyLastPromptDate", now.getTime());
                                editor.putInt("keyDaysLaunchedSinceLastPrompt", 0);
                                editor.commit();

                                shouldShow = true;
                            }
                        }
                    }
                }
            }
        }

        return shouldShow;
    }

    /**
     * Creates a pre-defined {@link AlertDialog} message. This should be shown by the caller of {@link #shouldShowPrompt(Context, PositionState)} method.
     * 
     * @param context
     *            An in scope context used when saving preferences
     * 
     * @return A fully working AlertDialog which can be shown by the caller
     */
    public static AlertDialog createRateDialog(final Context context) {
        // Yes sets never-show-again and opens the rate intent. Later only dismisses, so prompting
        // continues according to the counters.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(UiResources.StringIds.rate_app_dialog_title);
        builder.setMessage(UiResources.StringIds.rate_app_dialog_description);
        // Yes Button
        builder.setPositiveButton(UiResources.StringIds.rate_app_dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("RateAppDialogStats", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("keyNeverShowAgain", true);
                editor.commit();

                dialog.dismiss();
                
                launchRateIntent(context);
            }
        });
        // Later Button
        builder.setNeutralButton(UiResources.StringIds.rate_app_dialog_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();

        return alertDialog;
    }

    /**
     * Sets which Intent should be called when the user decides to launch the rating dialog
     */
    public static void setRateIntent(Intent intent) {
        // A static shared by all callers. While it is null, Yes only sets the flag.
        rateIntent = intent;
    }

    /**
     * Launches the defined rateIntent for this application. Will not throw Exception if the activity is not found.
     */
    public static void launchRateIntent(Context context) {
        // A missing target activity is silently ignored.
        if (rateIntent != null) {
            try {
                context.startActivity(rateIntent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

}
