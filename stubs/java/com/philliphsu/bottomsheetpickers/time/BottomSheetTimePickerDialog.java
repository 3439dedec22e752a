/*
 * Replacement for the bottomsheetpickers time pickers' base in the form the app calls (see
 * grid/GridTimePickerDialog.java): the listener gets the picker, the time and a trailing true when
 * the user confirms.
 */
package com.philliphsu.bottomsheetpickers.time;

import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;

public abstract class BottomSheetTimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute, boolean confirmed);
    }
}
