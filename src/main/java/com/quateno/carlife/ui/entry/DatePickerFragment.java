package com.quateno.carlife.ui.entry;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.util.persindatepicker.date.PersianDate;

import java.util.Calendar;

/**
 * Picks the entry date, starting at the host's date. In the Persian locale the chosen day is
 * handed on as a PersianDate.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Kept from creation to onDateSet, so the chosen day goes into the same calendar type and
     * keeps its time of day.
     */
    private Calendar date;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // PersianDate is a Calendar, so the picker's year, month and day fields come from
        // whichever calendar is in use.
        date = CarLifeApplication.isPersianLocale() ? new PersianDate() : Calendar.getInstance();
        // The host must be a BaseEntryActivity and also a DateSelectionListener; otherwise the
        // casts fail.
        date.setTimeInMillis(((BaseEntryActivity) getActivity()).dateMillis);
        return new DatePickerDialog(getActivity(), this, date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The time of day is kept.
        date.set(year, month, day);
        ((DateSelectionListener) getActivity()).onDateSelected(date);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Called on every dismissal, including after a date was set.
        super.onDismiss(dialog);
        ((DateSelectionListener) getActivity()).onDismissed();
    }
}
