/*
 * Lets the user pick a maximum duration on a seek bar whose progress is the offset from
 * minDuration and whose max is the width of the range. Each setter stores its field and then calls
 * refresh(), which rebuilds the bar's max, its progress and the text from the fields alone. A user
 * drag runs the other way: it turns the progress back into minDuration plus progress and passes
 * that to the listener. The three ints survive recreation through SavedState, which writes and
 * reads them in one fixed order.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import net.brasaro.android.LocaleAwareFormatter;
import net.brasaro.android.R;

/**
 * Picks a maximum flight duration, in minutes, between a minimum and a maximum. A duration of -1
 * means any duration; the slider then rests at its right end. Moving the slider reports the new
 * duration to the listener.
 */
public class DurationPickerNew extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    public interface OnDurationChangeListener {
        void setDuration(int duration);
    }

    private final TextView durationText;
    private final SeekBar seekBar;
    private int minDuration;
    private int maxDuration;
    /**
     * Starting at -1, a new picker shows the "any" text with the bar at its right end.
     */
    private int duration = -1;
    private OnDurationChangeListener listener;

    public DurationPickerNew(Context context) {
        this(context, null);
    }

    public DurationPickerNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.duration_picker, this, true);
        durationText = (TextView) findViewById(R.id.duration_picker_text);
        seekBar = (SeekBar) findViewById(R.id.duration_picker_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // Here min and max are both still 0, so the bar has a range of 0 until the setters run.
        refresh();
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
        refresh();
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
        refresh();
    }

    /**
     * A duration outside the range is brought into it; -1 stays "any".
     */
    public void setDuration(int duration) {
        // Clamping uses the bounds as they stand, so set min and max first: with min 60 and max
        // 600, 30 becomes 60 and 900 becomes 600.
        this.duration = duration == -1 ? -1 : Math.max(minDuration, Math.min(duration, maxDuration));
        refresh();
    }

    public int getDuration() {
        return duration;
    }

    public void setOnDurationChangeListener(OnDurationChangeListener listener) {
        this.listener = listener;
    }

    private void refresh() {
        // The max(0, ...) stops a negative range when max is below min. With min 60, max 600 and
        // duration 180, the bar gets max 540 and progress 120, and duration -1 puts it at 540.
        int range = Math.max(0, maxDuration - minDuration);
        seekBar.setMax(range);
        seekBar.setProgress(duration == -1 ? range : duration - minDuration);
        durationText.setText(duration == -1
                ? getResources().getString(R.string.duration_any)
                : new LocaleAwareFormatter(getContext()).formatDuration(duration));
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // The setProgress call in refresh() also raises this callback, with fromUser false, and
        // skipping that case stops a refresh from overwriting -1 or calling the listener.
        if (fromUser) {
            // At the right end this gives maxDuration rather than -1.
            duration = minDuration + progress;
            durationText.setText(new LocaleAwareFormatter(getContext()).formatDuration(duration));
            if (listener != null) {
                listener.setDuration(duration);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.minDuration = minDuration;
        state.maxDuration = maxDuration;
        state.duration = duration;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        SavedState state = (SavedState) parcelable;
        super.onRestoreInstanceState(state.getSuperState());
        minDuration = state.minDuration;
        maxDuration = state.maxDuration;
        // The restored values are not clamped again; refresh() redraws from them as they are.
        duration = state.duration;
        refresh();
    }

    public static class SavedState extends BaseSavedState {
        int minDuration;
        int maxDuration;
        int duration;

        SavedState(Parcel in) {
            super(in);
            // The read order must match writeToParcel: min, max, then duration.
            minDuration = in.readInt();
            maxDuration = in.readInt();
            duration = in.readInt();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(minDuration);
            out.writeInt(maxDuration);
            out.writeInt(duration);
        }

        /**
         * Android rebuilds SavedState from a parcel through this static CREATOR.
         */
        public static final Parcelable.Creator CREATOR = new DurationPickerSavedStateCreator();
    }
}
