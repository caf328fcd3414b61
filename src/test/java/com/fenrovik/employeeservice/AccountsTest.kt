/*
 * Robolectric tests of the accounts screens, reached from a signed-in dashboard by tapping tiles
 * and taking the next started activity, as a user would. They check list contents and totals, the
 * outstanding adapter's last-row styling (including on reused views), how an unreadable reply and
 * an expired session are handled, and how collection days are picked and refreshed. Every test
 * gets its own back end from startBackend, which is stopped afterwards.
 */
package com.fenrovik.employeeservice

import android.app.Activity
import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

/** Dashboard -> DashboardAccounts -> Outstanding / Collection. */
@RunWith(RobolectricTestRunner::class)
class AccountsTest {

    private val backend = startBackend()

    @After
    fun stop() = backend.stop()

    /**
     * Going through Dashboard's accounts tile means the driverId and sessionID stored at sign-in
     * are the ones the screens send.
     */
    private fun accounts(driverId: String, mobile: String): DashboardAccounts {
        val dashboard = signIn(driverId, mobile)
        dashboard.tapTileOf(R.id.dashboard_accounts)
        return next(dashboard, DashboardAccounts::class.java)
    }

    private fun outstanding(driverId: String, mobile: String): DashboardAccountsOutstanding {
        val accounts = accounts(driverId, mobile)
        accounts.tapTileOf(R.id.dashboard_outstanding)
        return next(accounts, DashboardAccountsOutstanding::class.java)
    }

    @Test
    fun outstandingListsTheItemsThenTheTotal() {
        val screen = outstanding("D06707", "0501234567")
        // Four rows, three items plus Total; the amounts check 500.00 + 1500.00 + 150.00 =
        // 2150.00.
        val rows = screen.findViewById<RecyclerView>(R.id.recycler_main_id).rowsShown(4)
        assertEquals(listOf("1", "2", "3", "4"), rows.columnOf(R.id.o_serial))
        assertEquals(listOf("Accident recovery A-3417 (driver share)", "Salary advance balance", "Uniform replacement", "Total"),
            rows.columnOf(R.id.o_title))
        assertEquals(listOf("500.00", "1500.00", "150.00", "2150.00"), rows.columnOf(R.id.o_amount))
        // The Total row hides its serial, so only the items are numbered.
        assertEquals(View.GONE, rows[3].findViewById<View>(R.id.o_serial).visibility)
    }

    @Test
    fun outstandingAdapterStylesOnlyTheLastRow() {
        val parent = FrameLayout(launch(Dashboard::class.java))
        for (size in 1..3) {
            // Sizes 1 to 3 include a single row, which is first and last at once.
            val data = ArrayList((1..size).map { DashboardAccountsOutstanding.Outstanding(it, "$it.00", "Item $it") })
            val adapter = OutstandingAdapter(data)
            val views = (0 until size).map { i -> adapter.createViewHolder(parent, 0).also { adapter.bindViewHolder(it, i) }.view }
            views.forEachIndexed { i, v ->
                val last = i == size - 1
                assertEquals(if (last) View.GONE else View.VISIBLE, v.findViewById<View>(R.id.o_serial).visibility)
                for (id in listOf(R.id.o_title, R.id.o_amount))
                    // Either a bold typeface style or fake bold on the paint counts as bold,
                    // whichever way the adapter applies it.
                    assertEquals(last, v.findViewById<TextView>(id).let { (it.typeface?.style ?: 0) and Typeface.BOLD != 0 || it.paint.isFakeBoldText })
            }
            // The last row's view, scrolled away and reused for the first row.
            val reused = adapter.createViewHolder(parent, 0).also { adapter.bindViewHolder(it, size - 1); adapter.bindViewHolder(it, 0) }.view
            // Binding the last row and then the first must undo the hidden serial and the bold;
            // with size 1 the first row is the last, so both remain.
            assertEquals(size == 1, reused.findViewById<View>(R.id.o_serial).visibility == View.GONE)
            assertEquals(size == 1, reused.findViewById<TextView>(R.id.o_title).let { (it.typeface?.style ?: 0) and Typeface.BOLD != 0 || it.paint.isFakeBoldText })
        }
    }

    @Test
    fun anUnreadableReplyIsReported() {
        // Both list endpoints answer with GATEWAY_PAGE, so that each screen has to report a reply
        // it cannot read.
        backend.replaced["app/outstanding"] = GATEWAY_PAGE
        backend.replaced["app/collection"] = GATEWAY_PAGE
        signIn("D06707", "0501234567")
        assertEachReportsUnreadableReplies(1, { launch(DashboardAccountsOutstanding::class.java) }, { launch(DashboardAccountsCollection::class.java) })
    }

    @Test
    fun anExpiredSessionOnAListEndsTheSession() {
        val accounts = accounts("D06707", "0501234567")
        // commit writes the stale session synchronously, so it is stored before the tile is
        // tapped.
        accounts.getSharedPreferences("PREFERENCE_EMP", Activity.MODE_PRIVATE).edit().putString("sessionID", "stale").commit()
        accounts.tapTileOf(R.id.dashboard_outstanding)
        val screen = next(accounts, DashboardAccountsOutstanding::class.java)
        screen.waitForDialog()
        // When the session is ended no adapter is ever set, so no stale rows appear.
        assertEquals(null, screen.findViewById<RecyclerView>(R.id.recycler_main_id).adapter)
        screen.assertSessionEndsAtSignUp()
    }

    @Test
    fun collectionShowsTodayThenAPickedDay() {
        val accounts = accounts("D06707", "0501234567")
        accounts.tapTileOf(R.id.dashboard_collection)
        val screen = next(accounts, DashboardAccountsCollection::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_main_id_collection)
        // The starting text is today in zero-padded dd/MM/yyyy form.
        assertEquals(SimpleDateFormat("dd/MM/yyyy").format(Date()), screen.textOf(R.id.current_date))
        // Today's rows: every field of the month so far (its first days hold fewer), then Total.
        var rows = list.rowsShown()
        // Pairs each label with its day value, so the check holds whichever rows the month so far
        // has produced.
        val today = rows.columnOf(R.id.income).zip(rows.columnOf(R.id.income_day)).toMap()
        assertEquals("Total", rows.columnOf(R.id.income).last())
        // 420.50 + 310.00 = 730.50.
        assertEquals(listOf("420.50", "310.00", "730.50"), listOf("Cash", "Card", "Total").map { today[it] })

        screen.click(R.id.current_date)
        pickOnDatePicker(2025, 3, 12)
        rows = list.rowsShown(3)
        // A picked day is shown as day/month/year without zero padding, unlike the starting text.
        assertEquals("12/3/2025", screen.textOf(R.id.current_date))
        assertEquals(listOf("Cash", "Card", "Total"), rows.columnOf(R.id.income))
        assertEquals(listOf("455.00", "0.00", "455.00"), rows.columnOf(R.id.income_day))
        // Month totals: 967.00 + 198.00 = 1165.00.
        assertEquals(listOf("967.00", "198.00", "1165.00"), rows.columnOf(R.id.income_month))
        // A refresh reloads the picked day, not today.
        awaitReplies(1) { screen.pullToRefresh() }
        assertEquals("12/3/2025", screen.textOf(R.id.current_date))
        assertEquals(listOf("455.00", "0.00", "455.00"), list.rowsShown(3).columnOf(R.id.income_day))

        screen.click(R.id.current_date)
        pickOnDatePicker(2025, 3, 11)
        // A day without records shows a dialog naming that day, and the list empties, both its
        // item count and its laid-out rows, instead of keeping the previous day.
        assertEquals("No Records : 11/3/2025", screen.waitForDialog().message())
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(0, list.laidOut().size)
    }
}
