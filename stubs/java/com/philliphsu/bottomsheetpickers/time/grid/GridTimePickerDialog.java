/*
 * Replacement for the bottomsheetpickers grid time picker in the form the app calls, written for
 * this project: a dialog with a time picker. OK reports the time with a trailing true; cancel
 * reports it with false.
 */
package com.philliphsu.bottomsheetpickers.time.grid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;

public class GridTimePickerDialog extends BottomSheetTimePickerDialog {

    private OnTimeSetListener listener;
    private int hour;
    private int minute;
    private boolean is24HourMode;

    public static GridTimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        GridTimePickerDialog dialog = new GridTimePickerDialog();
        dialog.listener = listener;
        dialog.hour = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final TimePicker picker = new TimePicker(getActivity());
        picker.setIs24HourView(is24HourMode);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        // A plain AlertDialog holding the platform TimePicker stands in for the library's grid
        // picker, which it shows in a bottom sheet.
        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute(), true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute(), false);
                    }
                })
                .create();
    }
}
