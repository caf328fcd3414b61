/*
 * Checks the Profile list and the Calendar1 screen against a BackendStub started per test. The
 * profile test reads the first three laid-out rows as "field=value" while the adapter reports
 * twelve. The calendar tests read each CustomCalendar child TextView as a yyyy-MM-dd date line
 * followed by "header: content". Events come in dd/MM/yyyy, and any in another form is skipped.
 */
package com.fenrovik.employeeservice

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.riontech.calendar.CustomCalendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** The driver's profile rows and calendar events. */
@RunWith(RobolectricTestRunner::class)
class ProfileCalendarTest {

    private val backend = startBackend()

    @After
    fun stop() = backend.stop()

    @Test
    fun profileShowsTheDriversRows() {
        val dashboard = signIn("D07112", "0552345678")
        dashboard.tapTileOf(R.id.dashboard_profile)
        val profile = next(dashboard, Profile::class.java)
        val list = profile.findViewById<RecyclerView>(R.id.recycler_main_id1)
        idleUntil { list.childCount > 0 }
        // itemCount counts every profile row, including those not laid out; only the first three
        // are compared.
        assertEquals(12, list.adapter!!.itemCount)
        fun row(i: Int) = list.getChildAt(i).let { it.findViewById<TextView>(R.id.o_fieldName).text.toString() + "=" + it.findViewById<TextView>(R.id.o_value).text }
        assertEquals(listOf("Driver ID=D07112", "Name=Joseph Mathew", "Mobile=0552345678"), (0..2).map(::row))
    }

    @Test
    fun anUnreadableProfileIsReportedAndAnEventNotInDdMmYyyyIsSkipped() {
        backend.replaced["app/profile"] = GATEWAY_PAGE
        // The first event's date is already yyyy-MM-dd and is dropped. Only 06/03/2025 appears,
        // converted to 2025-03-06.
        backend.replaced["app/calendar"] = """[{"date":"2025-03-05","header":"Training","content":"Depot A"},{"date":"06/03/2025","header":"Holiday","content":"Depot closed"}]"""
        signIn("D06707", "0501234567")
        // Profile makes a single request, so one unreadable-reply report is expected.
        assertEachReportsUnreadableReplies(1, { launch(Profile::class.java) })
        val view = launch(Calendar1::class.java).findViewById<CustomCalendar>(R.id.customCalendar)
        idleUntil { view.childCount == 1 }
        assertEquals("2025-03-06\nHoliday: Depot closed", (view.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun calendarPutsEachEventOnItsDayConvertedFromDdMmYyyy() {
        val dashboard = signIn("D06707", "0501234567")
        dashboard.tapTileOf(R.id.dashboard_calendar)
        val calendar = next(dashboard, Calendar1::class.java)
        val view = calendar.findViewById<CustomCalendar>(R.id.customCalendar)
        // Waits until all six events have been placed on their days.
        idleUntil { view.childCount == 6 }
        val days = (0 until view.childCount).map { (view.getChildAt(it) as TextView).text.toString() }
        val today = LocalDate.now()
        // The last two expected dates are computed from the current day, so they are checked
        // relative to LocalDate.now().
        assertEquals(listOf("2025-01-20", "2025-02-10", "2025-04-03", "2025-12-01", today.plusDays(2).toString(), today.plusDays(12).toString()),
            days.map { it.substringBefore('\n') })
        assertEquals("2025-12-01\nHoliday: Commemoration Day", days[3])
        // For leave events the content line carries the reference, the period in dd/MM/yyyy and
        // the status.
        assertEquals("Annual leave: AL-4101: 10/02/2025 to 15/02/2025 (Approved)", days[1].substringAfter('\n'))
    }

    @Test
    fun calendarWithoutEventsSaysNoRecords() {
        val dashboard = signIn("D07112", "0552345678")
        dashboard.tapTileOf(R.id.dashboard_calendar)
        val calendar = next(dashboard, Calendar1::class.java)
        // D07112 has no events. The message is matched exactly, including its trailing space.
        val dialog = calendar.waitForDialog()
        assertEquals("No Records ", dialog.message())
        dialog.ok()
        assertEquals(0, calendar.findViewById<CustomCalendar>(R.id.customCalendar).childCount)
        // OK only dismisses; the calendar screen stays open and empty.
        assertFalse(calendar.isFinishing)
    }
}
