/*
 * A preference that lets the user pick a time of day with a 24-hour TimePickerDialog and stores it
 * as text such as "9:05". showDialog swaps in TimeDialog, whose onClick records the pressed
 * button. The picker's onTimeSet updates time, and the dismiss listener then calls onDialogClosed,
 * which saves and shows the time only if the positive button was pressed.
 */
package cn.brirovia.cacheclear;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.TimePicker;

import java.util.Calendar;

public class CleanTimePreference extends DialogPreference implements TimePickerDialog.OnTimeSetListener {

    /**
     * Used as the summary when nothing is persisted. Hours are not zero-padded; minutes are.
     */
    private String time = "9:00";
    private Calendar calendar;
    private Dialog timeDialog;
    private int selectedButton;

    public CleanTimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        setSummary(this.getPersistedString(time));

        super.onSetInitialValue(restorePersistedValue, defaultValue);
    }

    @Override
    protected void showDialog(Bundle state) {
        // The picker opens on the current time, not on the stored one.
        calendar = Calendar.getInstance();
        this.timeDialog = new TimeDialog(getContext(), this,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);
        this.timeDialog.setOnDismissListener(this);
        this.timeDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        onDialogClosed(selectedButton == DialogInterface.BUTTON_POSITIVE);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // A minute below 10 gets a leading zero: hour 7, minute 5 gives "7:05", and hour 14,
        // minute 30 gives "14:30".
        this.time = hourOfDay + ":" + (minute < 10 ? "0" + minute : minute);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            this.setSummary(time);
            this.persistString(time);
        }
    }

    class TimeDialog extends TimePickerDialog {
        public TimeDialog(Context context, TimePickerDialog.OnTimeSetListener listener,
                int hourOfDay, int minute, boolean is24HourView) {
            super(context, listener, hourOfDay, minute, is24HourView);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Stored before super.onClick, which calls onTimeSet for the positive button, so by
            // dismissal both the button and the time are known.
            selectedButton = which;
            super.onClick(dialog, which);
        }
    }
}
