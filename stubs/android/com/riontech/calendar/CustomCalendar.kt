// Stand-in for the calendar view library the app was built with (not served by any registry here):
// written from the app's callers only. It lists each date that has events, with those events.
package com.riontech.calendar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import java.util.TreeMap

/** One event of a date, as TestUtil builds them for Calendar1. */
data class EventData(val date: String, val header: String, val content: String)

class CustomCalendar(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val events = TreeMap<String, ArrayList<EventData>>()

    init {
        orientation = VERTICAL
    }

    /** Adds [count] events (the first [count] of [list]) to [date] (yyyy-MM-dd) and shows them. */
    fun addAnEvent(date: String, count: Int, list: ArrayList<EventData>) {
        events.getOrPut(date) { ArrayList() }.addAll(list.take(count))
        removeAllViews()
        for ((day, dayEvents) in events) {
            val row = TextView(context)
            row.text = day + "\n" + dayEvents.joinToString("\n") { it.header + ": " + it.content }
            addView(row)
        }
    }
}
