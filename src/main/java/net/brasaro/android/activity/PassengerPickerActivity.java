/*
 * Lets the user choose the number of adults, children and infants, and returns the choice to the
 * caller as a three-element array. The starting counts come from an int array extra. Every picker
 * change rebuilds the text labels through updatePassengerLabels. Done checks that infants do not
 * outnumber adults: if they do it shows a warning dialog, otherwise it sets the result, logs
 * analytics and finishes. Cancel and back put the pickers back to the starting counts before
 * leaving. The counts are kept across recreation through the saved instance state.
 */
package net.brasaro.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.solvito.android.ui.AutoResizeTextView;

import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.R;
import net.brasaro.android.SearchTextFormatter;
import net.brasaro.android.analytics.AnalyticsLogger;
import net.brasaro.android.analytics.UserContext;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.model.Passengers;
import net.brasaro.android.ui.PassengerPickerView;

import unnamed.ActivityCallbacks;
import unnamed.ActivityTrackingTask;
import unnamed.ModalMenu;

public class PassengerPickerActivity extends SkyscannerFragmentActivity implements PassengerPickerView.PassengerChangeListener {

    /**
     * Read in initialize and used only as the analytics category when Done succeeds.
     */
    private UserContext userContext;
    PassengerPickerView adultPicker;
    PassengerPickerView childPicker;
    PassengerPickerView infantPicker;

    @Override
    protected final void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        // Get User context
        Bundle extras = getIntent().getExtras();
        userContext = (UserContext) extras.getSerializable("EXTRA_USER_CONTEXT");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.getStateListener().onComplete(new ActivityCallbacks(this));

        // Created before super.onCreate because ModalMenu needs both listeners when it is
        // registered. The picker fields are read only when a click happens, by which time they are
        // assigned.
        OnClickListener onDone = new OnClickListener() {
            public void onClick(View v) {
                // Each infant needs an adult. For example, 1 adult with 2 infants shows the dialog
                // and keeps the screen open.
                if (infantPicker.getPassengers() > adultPicker.getPassengers()) {
                    showDialog(130);
                } else {
                    Passengers passengers = new Passengers(adultPicker.getPassengers(), childPicker.getPassengers(), infantPicker.getPassengers());

                    // The array order is adults, children, infants. This matches the order
                    // readPassengersFromIntent expects for the incoming extra, although the result
                    // uses a different key.
                    int[] passengersArray = new int[] {passengers.getAdults(), passengers.getChildren(), passengers.getInfants()};

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("EXTRA_CHOSEN_PASSENGERS", passengersArray);
                    setResult(RESULT_OK, returnIntent);

                    // Analytics
                    Map<String, String> attributes = new HashMap<String, String>();
                    attributes.put("Adult Passengers", Integer.toString(passengers.getAdults()));
                    attributes.put("Child Passengers", Integer.toString(passengers.getChildren()));
                    attributes.put("Infant Passengers", Integer.toString(passengers.getInfants()));
                    AnalyticsEvents.track("PassengerPickerDone", attributes);
                    // For example, 2 adults, 1 child and 0 infants are logged as "2_1_0".
                    String passengerString = String.format("%d_%d_%d", passengers.getAdults(), passengers.getChildren(), passengers.getInfants());
                    AnalyticsLogger.logEvent(UserContext.getCategory(userContext), "Passengers", passengerString);
                    finish();
                }
            }
        };

        OnClickListener onCancel = new OnClickListener() {
            public void onClick(View v) {
                // Cancel goes through onBackPressed, so it also restores the starting counts.
                onBackPressed();
            }
        };

        this.getStateListener().onComplete(new ModalMenu(this, getSupportActionBar(), R.string.passengersselector_title, onCancel, onDone));
        this.getStateListener().onComplete(new ActivityTrackingTask(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passenger_picker);

        Passengers passengers = readPassengersFromIntent();

        adultPicker = (PassengerPickerView) findViewById(R.id.passenger_picker_adults);
        childPicker = (PassengerPickerView) findViewById(R.id.passenger_picker_children);
        infantPicker = (PassengerPickerView) findViewById(R.id.passenger_picker_infants);

        // At least one adult is always required.
        adultPicker.setMinCount(1);
        adultPicker.setPassengers(passengers.getAdults());
        childPicker.setPassengers(passengers.getChildren());
        infantPicker.setPassengers(passengers.getInfants());

        // The listeners are attached only after the starting counts are set. The labels are then
        // refreshed explicitly once.
        infantPicker.setPassengerChangeListener(this);
        adultPicker.setPassengerChangeListener(this);
        childPicker.setPassengerChangeListener(this);
        updatePassengerLabels();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // The keys match those written in onSaveInstanceState. When a key is missing, the
            // defaults of 1 adult, 0 children and 0 infants are used.
            adultPicker.setPassengers(savedInstanceState.getInt("EXTRA_ADULT", 1));
            childPicker.setPassengers(savedInstanceState.getInt("EXTRA_CHILD", 0));
            infantPicker.setPassengers(savedInstanceState.getInt("EXTRA_INFANT", 0));
        }
        updatePassengerLabels();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("EXTRA_ADULT", adultPicker.getPassengers());
        savedInstanceState.putInt("EXTRA_CHILD", childPicker.getPassengers());
        savedInstanceState.putInt("EXTRA_INFANT", infantPicker.getPassengers());
    }

    @Override
    public void onBackPressed() {
        // Discards any edits by resetting the pickers to the counts the screen was opened with. No
        // result is set on this path.
        Passengers passengers = readPassengersFromIntent();
        adultPicker.setPassengers(passengers.getAdults());
        childPicker.setPassengers(passengers.getChildren());
        infantPicker.setPassengers(passengers.getInfants());
        updatePassengerLabels();
        super.onBackPressed();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        // This id is the one shown by Done when there are more infants than adults. The dialog has
        // only an OK button, which just dismisses it.
        case 130:
            return new AlertDialog.Builder(this).setTitle(getString(R.string.passenger_selection_moreAdultsRequired_title))
                    .setMessage(getString(R.string.passenger_selection_moreAdultsRequired_message))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).create();
        }
        return super.onCreateDialog(id);
    }

    private Passengers readPassengersFromIntent() {
        Intent intent = getIntent();
        int[] integerArray = intent.getIntArrayExtra("PASSENGER_PICKER_PASSENGER_ARRAY_EXTRA");
        // Only the first three entries are read, and any extra entries are ignored. An array
        // shorter than three gives a Passengers built with the no-argument constructor.
        return integerArray.length >= 3 ? new Passengers(integerArray[0], integerArray[1], integerArray[2]) : new Passengers();
    }

    @Override
    public void onPassengersChanged() {
        updatePassengerLabels();
    }

    private void updatePassengerLabels() {
        // Each label is built from the current picker counts, for example "2 " followed by the
        // formatted adult text. The views are looked up again on every call.
        Passengers passengers = new Passengers(adultPicker.getPassengers(), childPicker.getPassengers(), infantPicker.getPassengers());

        String adultText = SearchTextFormatter.formatAdults(this, passengers);
        String childText = SearchTextFormatter.formatChildren(this, passengers);
        String infantText = SearchTextFormatter.formatInfants(this, passengers);

        AutoResizeTextView adultTextView = (AutoResizeTextView) findViewById(R.id.passenger_text_adult);
        adultTextView.setText(passengers.getAdults() + " " + adultText);
        AutoResizeTextView childTextView = (AutoResizeTextView) findViewById(R.id.passenger_text_child);
        childTextView.setText(passengers.getChildren() + " " + childText);
        AutoResizeTextView infantTextView = (AutoResizeTextView) findViewById(R.id.passenger_text_infant);
        infantTextView.setText(passengers.getInfants() + " " + infantText);
    }
}
