/*
 * Wraps two NumberPickers side by side in a plain AlertDialog, one for the month and one for the
 * year, both starting at the present. Only OK calls the listener; Cancel just closes.
 */
package com.fenrovik.employeeservice

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/**
 * Picks a month and a year; OK reports them through the listener as DatePickerDialog does
 * (month zero-based, day 1).
 */
class MonthYearPickerDialog : DialogFragment() {

    /**
     * Stays null until setListener is called, and then OK only closes the dialog.
     */
    private var listener: DatePickerDialog.OnDateSetListener? = null

    fun setListener(listener: DatePickerDialog.OnDateSetListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val cal = Calendar.getInstance()
        val month = NumberPicker(requireContext()).apply {
            minValue = 1
            maxValue = 12
            // Calendar.MONTH is zero-based, so one is added for display (March shows as 3), and OK
            // takes it off again.
            value = cal.get(Calendar.MONTH) + 1
        }
        val year = NumberPicker(requireContext()).apply {
            // Eleven years can be picked: the current one and the ten before it.
            minValue = cal.get(Calendar.YEAR) - 10
            maxValue = cal.get(Calendar.YEAR)
            value = cal.get(Calendar.YEAR)
        }
        val pickers = LinearLayout(requireContext())
        pickers.addView(month)
        pickers.addView(year)
        // OK passes a null DatePicker, so a listener must not use its view argument; the day is
        // always 1, so picking month 3 reports month 2.
        return AlertDialog.Builder(requireContext())
            .setView(pickers)
            .setPositiveButton("OK") { _, _ -> listener?.onDateSet(null, year.value, month.value - 1, 1) }
            .setNegativeButton("Cancel", null)
            .create()
    }
}
