package com.fenrovik.employeeservice

import com.riontech.calendar.EventData

/**
 * Builds the event lists that Calendar1 hands to CustomCalendar.addAnEvent.
 */
class TestUtil {

    fun getEventDataList(count: Int, header: String, content: String, date: String): ArrayList<EventData> {
        val list = ArrayList<EventData>()
        for (i in 0 until count) {
            list.add(EventData(date, header, content))
        }
        return list
    }
}
