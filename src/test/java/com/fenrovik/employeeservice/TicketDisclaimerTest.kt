/*
 * Shows the TicketDisclaimer bottom sheet over a launched Dashboard, with ticket_type and
 * ticket_duration arguments. It then checks that the title comes from ticket_type and that close1
 * dismisses the sheet. The main looper is idled after show() so the fragment transaction runs, and
 * again after the click before isShowing is checked.
 */
package com.fenrovik.employeeservice

import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The ticket disclaimer sheet, shown by no screen of this version, from a plain activity. */
@RunWith(RobolectricTestRunner::class)
class TicketDisclaimerTest {

    @Test
    fun sheetShowsItsTitleAndCloses() {
        val host = launch(Dashboard::class.java)
        val sheet = TicketDisclaimer.newInstance()
        sheet.arguments = Bundle().apply {
            putString("ticket_type", "Business class")
            // No assertion reads ticket_duration; only the title is checked.
            putString("ticket_duration", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        }
        sheet.show(host.supportFragmentManager, TicketDisclaimer.TAG)
        shadowOf(Looper.getMainLooper()).idle()
        // requireDialog() throws if the sheet has no dialog, which fails the test at this point.
        val dialog = sheet.requireDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Business class", dialog.findViewById<TextView>(R.id.pop_up_title).text.toString())
        dialog.findViewById<TextView>(R.id.close1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }
}
