/*
 * Presents a small dialog-styled activity that lets the user book one itinerary option with an
 * agent, either by opening a booking URL in a browser or by calling the agent. onCreate reads the
 * option, agent position and booking-app banner from the launching intent. When the banner is not
 * ready and exactly one booking route exists, it takes that route at once. The phone route keeps
 * the number and premium-rate flag in savedPhoneBundle, which outlives recreation through
 * onSaveInstanceState and onCreate and feeds the two managed dialogs: one that dials, and one that
 * only shows the number on devices without telephony.
 */
package net.brasaro.android.activity.journey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import net.brasaro.android.PackageLauncher;
import net.brasaro.android.SearchTextFormatter;
import net.brasaro.android.R;
import net.brasaro.android.analytics.BookingEvents;
import net.brasaro.android.api.ApiConfig;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.model.journeydetails.ItineraryBookingItem;
import net.brasaro.android.api.model.journeydetails.ItineraryOption;
import net.brasaro.android.api.model.routedate.Agent;
import net.brasaro.android.bookingapp.BookingAppBanner;

import com.solvito.util.StringUtils;

public class BookingOptionsDialogActivity extends Activity {
    /**
     * Total number of booking options, reported alongside the agent's position in analytics.
     */
    private int optionsSize;
    /**
     * Zero-based index of the chosen agent; index 0 is tracked as the Main booking type and any
     * other index as Other.
     */
    private int selectedAgentIndex;
    ItineraryOption itineraryOption;
    /**
     * Holds phoneNumber and isPremiumRate once a phone booking has started; while it is set, both
     * dialog callbacks read from it instead of their bundle argument.
     */
    private Bundle savedPhoneBundle;

    public BookingOptionsDialogActivity() {
        savedPhoneBundle = null;
    }

    protected void onCreate(Bundle bundle) {
        // Feature 1 is Window.FEATURE_NO_TITLE, and window features must be requested before any
        // content is set.
        requestWindowFeature(1);
        super.onCreate(bundle);
        Intent intent = getIntent();
        optionsSize = intent.getIntExtra("EXTRA_ITINERARY_OPTIONS_SIZE", 0);
        selectedAgentIndex = intent.getIntExtra("EXTRA_SELECTED_BOOKING_AGENT", 0);
        itineraryOption = (ItineraryOption) intent.getParcelableExtra("EXTRA_BOOKING_OPTION");
        BookingAppBanner bookingapp = (BookingAppBanner) intent.getParcelableExtra("EXTRA_BOOKING_APP");
        // The shortcut below runs only when the booking-app banner is not ready; otherwise the
        // full chooser is always shown.
        if (!bookingapp.isReady()) {
            // flag1 records whether a non-empty booking URL exists, and j counts the available
            // routes (URL, phone), giving 0, 1 or 2.
            String s = SearchTextFormatter.buildBookingUrl(itineraryOption.getBookingItem());
            boolean flag1 = true;
            if (StringUtils.isEmpty(s)) {
                flag1 = false;
            } else if (Uri.parse(s) == null) {
                flag1 = false;
            }
            int j;
            if (flag1) {
                j = 1;
            } else {
                j = 0;
            }
            if (itineraryOption.isPhoneBookingAvailable()) {
                j = 1 + j;
            }
            // With a single way to book, skip the choice and go straight to it
            if (j == 1) {
                // Browser-only finishes the activity immediately after launching the URL.
                // Phone-only opens the call dialog but falls through, so the chooser layout is
                // still built behind it.
                if (flag1) {
                    openBookingUrl(itineraryOption.getBookingItem());
                    finish();
                    return;
                } else {
                    showPhoneBookingDialog(itineraryOption.getBookingItem());
                }
            }
        }
        // Moves phone data saved before recreation back into savedPhoneBundle, so a phone dialog
        // restored by the framework shows the same number and warning. The keys are removed from
        // the incoming bundle afterwards.
        if (bundle != null && bundle.containsKey("phoneNumber")) {
            savedPhoneBundle = new Bundle();
            savedPhoneBundle.putBoolean("isPremiumRate", bundle.getBoolean("isPremiumRate"));
            bundle.remove("isPremiumRate");
            savedPhoneBundle.putString("phoneNumber", bundle.getString("phoneNumber"));
            bundle.remove("phoneNumber");
        }
        setContentView(R.layout.journey_booking_options_dialog);
        // The banner binds itself into the stub, using a PackageLauncher built on this activity's
        // package manager.
        bookingapp.bindView((ViewStub) findViewById(R.id.booking_app_stub), this, new PackageLauncher(getPackageManager(), this));
        View view = findViewById(R.id.book_by_phone);
        int k;
        // 0 is View.VISIBLE and 8 is View.GONE, so the phone button is hidden when the option has
        // no phone booking.
        if (itineraryOption.isPhoneBookingAvailable())
            k = 0;
        else
            k = 8;
        view.setVisibility(k);
        view.setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view1) {
                showPhoneBookingDialog(itineraryOption.getBookingItem());
            }
        });
        findViewById(R.id.book_by_browser).setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view1) {
                openBookingUrl(itineraryOption.getBookingItem());
            }
        });
        // The title is built from the API-supplied format string, with the localized dialog title
        // as the first argument and the agent name as the second.
        String s1 = String.format(ApiConfig.getBookingDialogTitleFormat(), new Object[]{
                getString(R.string.journey_detail_booking_dialog_title), itineraryOption.getAgent().getName()
        });
        ((TextView) findViewById(R.id.booking_dialog_title)).setText(s1);
    }

    /**
     * Finishes the activity when a touch falls outside the decor view's hit rectangle, so tapping
     * outside dismisses the dialog-like screen. The event is still passed on to super in every
     * case.
     */
    public boolean dispatchTouchEvent(MotionEvent motionevent) {
        Rect rect = new Rect();
        getWindow().getDecorView().getHitRect(rect);
        if (!rect.contains((int) motionevent.getX(), (int) motionevent.getY()))
            finish();
        return super.dispatchTouchEvent(motionevent);
    }

    /**
     * Stores the phone data under the same keys onCreate looks for, but only once a phone booking
     * has begun.
     */
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (savedPhoneBundle != null) {
            bundle.putBoolean("isPremiumRate", savedPhoneBundle.getBoolean("isPremiumRate"));
            bundle.putString("phoneNumber", savedPhoneBundle.getString("phoneNumber"));
        }
    }
    
    protected Dialog onCreateDialog(int i) {
        // Activity.showDialog(int) routes to the two-argument overload; this one forwards
        // savedPhoneBundle as the args instead.
        return onCreateDialog(i, savedPhoneBundle);
    }

    protected Dialog onCreateDialog(int i, Bundle bundle) {
        if (savedPhoneBundle != null)
            bundle = savedPhoneBundle;
        ContextThemeWrapper contextthemewrapper;
        android.app.AlertDialog.Builder builder;
        final boolean flag;
        Dialog dialog;
        // Chooses the newest light dialog theme the platform offers: DeviceDefault from API 14,
        // Holo from API 11, otherwise the basic dialog theme.
        if (Build.VERSION.SDK_INT >= 14)
            contextthemewrapper = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        else if (Build.VERSION.SDK_INT >= 11)
            contextthemewrapper = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
        else
            contextthemewrapper = new ContextThemeWrapper(this, android.R.style.Theme_Dialog);

        // A title and message must be present when the dialog is created, so that onPrepareDialog
        // can later replace them with the real number and warning.
        builder = new android.app.AlertDialog.Builder(contextthemewrapper)
                .setTitle("Dummy title required, set in onPrepareDialog")
                .setMessage("Dummy message required, set in onPrepareDialog");
        if (bundle != null)
            flag = bundle.getBoolean("isPremiumRate");
        else
            flag = false;
        dialog = null;
        switch (i) {
            default:
                dialog = super.onCreateDialog(i, bundle);
                break;

            // Call dialog for devices with telephony. Its positive button is created without a
            // listener, because onPrepareDialog replaces it with the dialing action.
            case 2034:
                dialog = builder.setPositiveButton(R.string.journey_call, null)
                        .setNegativeButton(R.string.settings_cancel, new android.content.DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialoginterface, int j) {
                                // flag is captured when the dialog is first created. The cancel
                                // event is logged only if the number was premium-rate at that
                                // moment.
                                if (flag) {
                                    AnalyticsEvents.trackEvent("JourneyBookByPhonePremiumRateCallCancelled");
                                }
                                dialoginterface.dismiss();
                            }
                        }).create();
                break;

            // Information-only dialog for devices without telephony; OK simply dismisses it.
            case 2035:
                dialog = builder.setPositiveButton(R.string.journey_ok, new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialoginterface, int j) {
                        dialoginterface.dismiss();
                    }
                }).create();
                break;
        }
        return dialog;
    }

    protected void onPrepareDialog(int i, Dialog dialog) {
        onPrepareDialog(i, dialog, savedPhoneBundle);
    }
    
    /**
     * Runs before every showing of a managed dialog, so the title, message and dial action always
     * follow the current phone data. With no bundle at all, placeholder text is used and the
     * premium flag is false.
     */
    protected void onPrepareDialog(int i, Dialog dialog, Bundle bundle) {
        final boolean flag;
        final String s1;
        if (savedPhoneBundle != null)
            bundle = savedPhoneBundle;
        if (bundle != null) {
            String s = bundle.getString("phoneNumber");
            flag = bundle.getBoolean("isPremiumRate");
            s1 = s;
        } else {
            s1 = "Dummy variable";
            flag = false;
        }
        switch (i) {
            case 2034:
                String s2;
                if (flag)
                    s2 = getString(R.string.journey_premiumratewarning);
                else
                    s2 = "";
                AlertDialog alertdialog = (AlertDialog) dialog;
                alertdialog.setTitle(s1);
                alertdialog.setMessage(s2);
                // -1 is DialogInterface.BUTTON_POSITIVE. This swaps the placeholder button for one
                // that logs either the premium or the normal call event and then opens the dialer
                // with a tel: URI. For example, number 0123 dials "tel:0123".
                alertdialog.setButton(-1, getResources().getString(R.string.journey_ok), new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialoginterface, int j) {
                        if (flag) {
                            AnalyticsEvents.trackEvent("JourneyBookByPhonePremiumRateCallMade");
                        } else {
                            AnalyticsEvents.trackEvent("Goal-BookByPhone");
                        }
                        dialoginterface.dismiss();
                        Intent intent = new Intent("android.intent.action.DIAL");
                        intent.setData(Uri.parse("tel:" + s1));
                        startActivity(intent);
                    }
                });
                break;

            case 2035:
                AnalyticsEvents.trackEvent("JourneyBookByPhoneWithNoPhone");
                StringBuilder stringbuilder = new StringBuilder();
                // The message embeds the number in the non-phone text. For premium numbers, the
                // warning follows after a blank line.
                stringbuilder.append(String.format(getResources().getString(R.string.journey_callfromnonphone), new Object[]{
                        s1
                }));
                if (flag) {
                    stringbuilder.append('\n').append('\n');
                    stringbuilder.append(getResources().getString(R.string.journey_premiumratewarning));
                }
                AlertDialog alertdialog1 = (AlertDialog) dialog;
                alertdialog1.setTitle(s1);
                alertdialog1.setMessage(stringbuilder.toString());
                break;

            default:
                break;
        }
    }

    /**
     * Logs the browser booking type and the 1-based agent position; for example, index 2 of 5
     * options reports (3, 5). The VIEW intent is started only when a URL was built, and the
     * activity is not finished here.
     */
    public final void openBookingUrl(ItineraryBookingItem itinerarybookingitem) {
        if (selectedAgentIndex == 0)
            BookingEvents.trackBookByBrowser(JourneyResultActivity.BookingType.Main, this);
        else
            BookingEvents.trackBookByBrowser(JourneyResultActivity.BookingType.Other, this);
        BookingEvents.trackAgentPosition(selectedAgentIndex + 1, optionsSize);
        String s = SearchTextFormatter.buildBookingUrl(itinerarybookingitem);
        if (s != null) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(s));
            startActivity(intent);
        }
    }

    /**
     * Logs the phone booking the same way as the browser path. It then records the agent's number
     * and premium flag in savedPhoneBundle before showing a dialog, because both dialog callbacks
     * read their data from that field.
     */
    public final void showPhoneBookingDialog(ItineraryBookingItem itinerarybookingitem) {
        if (selectedAgentIndex == 0)
            BookingEvents.trackBookByPhone(JourneyResultActivity.BookingType.Main, this);
        else
            BookingEvents.trackBookByPhone(JourneyResultActivity.BookingType.Other, this);
        BookingEvents.trackAgentPosition(selectedAgentIndex + 1, optionsSize);
        Agent agent = itinerarybookingitem.getAgent();
        savedPhoneBundle = new Bundle();
        savedPhoneBundle.putString("phoneNumber", agent.getPhoneNumber());
        savedPhoneBundle.putBoolean("isPremiumRate", agent.isPremiumRate());
        // A device with telephony can dial; devices without it only get the number shown.
        if (((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
            showDialog(2034);
        else
            showDialog(2035);
    }
}
