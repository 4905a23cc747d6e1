/*
 * A dialog fragment whose title, message, buttons and kind are set through chained setters and
 * turned into an AlertDialog in onCreateDialog. The values live only in plain fields, so a
 * re-created fragment needs them set again, as DialogRestorer does. The message id must be set
 * before the dialog is created.
 */
package net.brasaro.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;

import net.brasaro.android.R;

public class DialogView extends DialogFragment implements Serializable {

    /**
     * -1 marks an unset string resource; a title or button still at -1 is left out of the dialog.
     */
    private int title = -1;

    private int messageId = -1;
    private int positiveTitle = -1;
    private int negativeTitle = -1;

    /**
     * When non-null, fills the message's format placeholders such as %1$s.
     */
    private CharSequence[] messageArgs;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogType type;

    public final DialogView setType(DialogType type) {
        this.type = type;
        return this;
    }

    public final DialogView setTitle(int title) {
        this.title = title;
        return this;
    }

    public final DialogView setPositiveButton(final DialogInterface.OnClickListener listener, int title) {
        this.positiveListener = listener;
        this.positiveTitle = title;
        return this;
    }

    public final DialogView setNegativeButton(final DialogInterface.OnClickListener listener, int title) {
        this.negativeListener = listener;
        this.negativeTitle = title;
        return this;
    }

    /**
     To show the dialog - message will be replaced by the formatParam if specified as xml: %1$s
     */
    public final DialogView setMessage(int message, CharSequence[] formatParams) {
        this.messageId = message;
        this.messageArgs = formatParams;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int contentId = R.layout.dialog_fragment_content_alert;
        FragmentActivity context = this.getActivity();
        // SPINNER picks the spinner layout; every other type, including null, uses the alert
        // layout.
        if (type == DialogType.SPINNER) {
            contentId = R.layout.dialog_fragment_content_spinner;
        }
        ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(contentId, null);
        // Works out as: ALERT or a null type can be cancelled, while SPINNER and NOT_CANCELLABLE
        // cannot.
        setCancelable(type == DialogType.ALERT || (type != DialogType.SPINNER && type != DialogType.NOT_CANCELLABLE));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // This text is parsed as HTML below, so markup in the string resources is rendered.
        String message = messageArgs == null ? context.getString(messageId) : context.getString(messageId, messageArgs);

        TextView textView = (TextView) v.findViewById(R.id.dialog_message);
        textView.setText(Html.fromHtml(message));

        builder.setView(v);
        if (positiveTitle != -1) {
            builder.setPositiveButton(positiveTitle, positiveListener);
        }

        if (negativeTitle != -1) {
            builder.setNegativeButton(negativeTitle, negativeListener);
        }

        if (title != -1) {
            builder.setTitle(title);
        }

        builder.setInverseBackgroundForced(true);
        return builder.create();
    }
}
