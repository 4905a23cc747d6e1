package net.brasaro.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import net.brasaro.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogViewTest {

    private AlertDialog show(DialogView view) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        view.show(activity.getSupportFragmentManager(), "dialog");
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) view.getDialog();
    }

    @Test
    public void formatsTheMessageFromTheAppResourcesAndShowsTheButtons() {
        final boolean[] clicked = {false};
        AlertDialog dialog = show(new DialogView().setType(DialogType.ALERT)
                .setTitle(R.string.search_error_title)
                .setMessage(R.string.journey_connection, new CharSequence[]{"LHR"})
                .setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        clicked[0] = true;
                    }
                }, R.string.ok));

        TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
        String expected = dialog.getContext().getString(R.string.journey_connection, "LHR");
        assertEquals(expected, message.getText().toString());
        assertTrue(message.getText().toString().contains("LHR"));
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(clicked[0]);
    }

    @Test
    public void spinnerDialogIsNotCancellable() {
        DialogView view = new DialogView().setType(DialogType.SPINNER).setMessage(R.string.database_preparing, null);
        show(view);
        assertFalse(view.isCancelable());
    }
}
