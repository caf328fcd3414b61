/*
 * Opens the DashboardOperation screens of a signed-in driver against a fresh BackendStub per test
 * and checks what the server's data produces: accident and fine summaries and rows, a breakdown
 * with the device's location, and oil-service slots and booking. The top-level helpers wait for a
 * RecyclerView's rows, then lay it out at a large height so every row becomes a child view, and
 * read one TextView column from those rows. The open helper goes Dashboard -> DashboardOperation
 * -> a tile, or taps the tile on a screen passed in. Several tests also push the screens into
 * overlapping or failing replies and check what stays shown.
 */
package com.fenrovik.employeeservice

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Waits for [count] rows (0: any), lays the list out at full length and returns its row views. */
fun RecyclerView.rowsShown(count: Int = 0): List<View> {
    // itemCount is null before an adapter is set; count 0 accepts any non-zero count, and any
    // other value must match exactly.
    idleUntil { adapter?.itemCount.let { it != null && it > 0 && (count == 0 || it == count) } }
    return laidOut()
}

/** The row views the list holds once laid out on a tall screen. */
fun RecyclerView.laidOut(): List<View> {
    // An exact 1080x20000 measure gives room for every row, so the layout binds them all as
    // children; a normal screen height would bind only the visible rows.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
    return (0 until childCount).map { getChildAt(it) }
}

fun List<View>.columnOf(id: Int) = map { it.findViewById<TextView>(id).text.toString() }

/** Sets the date picker dialog just shown to [year]-[month]-[day] (month 1-12) and confirms it. */
fun pickOnDatePicker(year: Int, month: Int, day: Int) {
    // The latest dialog must be a DatePickerDialog; the month is moved to the picker's zero-based
    // form, so month 5 is set as 4.
    val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
    picker.updateDate(year, month - 1, day)
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
}

/** Dashboard -> DashboardOperation -> accidents, breakdown, oil service, fines. */
@RunWith(RobolectricTestRunner::class)
class OperationTest {

    /**
     * Each test method gets its own instance, and with it its own started back end.
     */
    private val backend = startBackend()

    /**
     * Stopping frees the port that the next test's startBackend binds again.
     */
    @After
    fun stop() = backend.stop()

    /**
     * Each call signs in, so a test that passes from to open avoids a second sign-in.
     */
    private fun operation(driverId: String, mobile: String) =
        signIn(driverId, mobile).also { it.tapTileOf(R.id.dashboard_operation) }.let { next(it, DashboardOperation::class.java) }

    /**
     * reified lets next check the started class; when from is null, D06707 is signed in and
     * DashboardOperation is used.
     */
    private inline fun <reified T : Activity> open(icon: Int, from: Activity? = null): T {
        val screen = from ?: operation("D06707", "0501234567")
        screen.tapTileOf(icon)
        return next(screen, T::class.java)
    }

    private fun Activity.list() = findViewById<RecyclerView>(R.id.recycler_main_id)

    /**
     * Matches the dd/MM/yyyy form of the header dates.
     */
    private fun fmt(day: LocalDate) = day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))

    @Test
    fun accidentsShowTheSummaryAndOpenTheTappedReport() {
        val screen = open<Accident>(R.id.o_accident)
        val rows = screen.list().rowsShown(3)
        // The summary comes from its own request, so the wait is for its last field, data4.
        idleUntil { screen.textOf(R.id.data4).isNotEmpty() }
        assertEquals(listOf("Total : 3", "Fault : 1", "Not Fault : 1", "Others : 1"),
            listOf(R.id.data1, R.id.data2, R.id.data3, R.id.data4).map { screen.textOf(it) })
        assertEquals(listOf("A-3301", "A-3417", "A-3502"), rows.columnOf(R.id.o_fine_serial))
        assertEquals(listOf("08/01/2025", "19/03/2025", "02/05/2025"), rows.columnOf(R.id.o_date))
        assertEquals(listOf("Minor - rear bumper", "Moderate - front left door", "Minor - side mirror"), rows.columnOf(R.id.o_title))
        assertEquals(listOf("Paid by insurance", "Driver share pending", "Under review"), rows.columnOf(R.id.o_status))

        // Row 1 is A-3417, and its number and date must be sent as the query of the custom-tab
        // URL.
        rows[1].performClick()
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        assertEquals("A-3417", intent.data!!.getQueryParameter("documentNo"))
        assertEquals("19/03/2025", intent.data!!.getQueryParameter("documentDate"))
        // The report is fetched from the stub at that URL, and the page must hold the expected
        // text.
        assertTrue(URL(intent.dataString).readText().contains("SAEED-901277"))
    }

    @Test
    fun breakdownSendsTheDeviceLocationAsEdited() {
        val app = RuntimeEnvironment.getApplication()
        // The permission and the GPS fix are set before the screen opens, so it can fill both
        // fields from the location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 25.2048; longitude = 55.2708 })
        val screen = open<ChooseLocationOnMap>(R.id.o_breakdown)
        assertEquals("25.2048", screen.textOf(R.id.latitude))
        assertEquals("55.2708", screen.textOf(R.id.longitude))

        // The typed longitude, not the device's, must be the value sent.
        screen.type(R.id.longitude, "55.2811")
        screen.click(R.id.btnLocation)
        assertTrue(screen.waitForDialog().message().startsWith("Breakdown reported, reference BD-"))
        val sent = backend.driverRecord("D06707")!!.getJSONArray("breakdowns").getJSONObject(0)
        // A delta of 0.0 requires the stored values to be exact, so nothing may be rounded on the
        // way.
        assertEquals(25.2048, sent.getDouble("latitude"), 0.0)
        assertEquals(55.2811, sent.getDouble("longitude"), 0.0)
    }

    /** Opens the oil screen and dismisses the "No Records" of its first load (sent without a date). */
    private fun oil(): MaintanceOil {
        val screen = open<MaintanceOil>(R.id.o_maintance)
        // The first load is sent without a date, so the screen opens with the "No Records" dialog,
        // which must be closed first.
        val first = screen.waitForDialog()
        assertEquals("No Records", first.message())
        first.ok()
        return screen
    }

    private fun MaintanceOil.pick(day: LocalDate) {
        val found = ArrayList<View>()
        window.decorView.findViewsWithText(found, "Date", View.FIND_VIEWS_WITH_TEXT)
        // single fails unless exactly one view contains the text "Date".
        found.single().performClick()
        pickOnDatePicker(day.year, day.monthValue, day.dayOfMonth)
    }

    /**
     * The first day from today+from whose Friday status matches; if today+6 is a Friday and friday
     * is false, today+7 is returned.
     */
    private fun firstDay(from: Long, friday: Boolean) = generateSequence(LocalDate.now().plusDays(from)) { it.plusDays(1) }
        .first { (it.dayOfWeek == DayOfWeek.FRIDAY) == friday }

    @Test
    fun oilShowsTheHeaderAndTheSlotsOfAPickedDay() {
        val screen = oil()
        // The header comes from its own request, so the wait is for data11 to fill.
        idleUntil { screen.textOf(R.id.data11).isNotEmpty() }
        assertEquals("48210", screen.textOf(R.id.data11))
        // The header dates are 70 days back and 20 days ahead, so they are checked relative to
        // today.
        assertEquals(fmt(LocalDate.now().minusDays(70)), screen.textOf(R.id.data22))
        assertEquals(fmt(LocalDate.now().plusDays(20)), screen.textOf(R.id.data33))

        val day = firstDay(6, friday = false)
        screen.pick(day)
        val rows = screen.list().rowsShown(6)
        assertEquals(listOf("1", "2", "3", "4", "5", "6"), rows.columnOf(R.id.o_startDate))
        assertEquals(listOf("08:00", "09:00", "10:00", "11:00", "14:00", "15:00"), rows.columnOf(R.id.o_startTime))
        assertEquals(listOf("09:00", "10:00", "11:00", "12:00", "15:00", "16:00"), rows.columnOf(R.id.o_stopTime))
        assertEquals(List(6) { "Available" }, rows.columnOf(R.id.o_emptySlot))
        // The row date is d/M/yyyy without zero padding, so 5 March 2025 shows as 5/3/2025.
        assertEquals(List(6) { "${day.dayOfMonth}/${day.monthValue}/${day.year}" }, rows.columnOf(R.id.o_date))

        // Two days picked before the first day's slots arrive: one day's slots are shown.
        awaitReplies(2) { screen.pick(day.plusDays(7)); screen.pick(day.plusDays(14)) }
        // After both replies the list holds six rows of one day only, not a mix of the two days.
        assertEquals(1, screen.list().rowsShown(6).columnOf(R.id.o_date).distinct().size)

        // A Friday has no slots; the reply is "No Records".
        screen.pick(firstDay(5, friday = true))
        assertEquals("No Records", screen.waitForDialog().message())
        // The earlier slots must be cleared from both the adapter and the laid-out list.
        assertEquals(0, screen.list().adapter!!.itemCount)
        assertEquals(0, screen.list().laidOut().size)
    }

    @Test
    fun aBookedOilSlotIsNoLongerOffered() {
        val screen = oil()
        val day = firstDay(6, friday = false)
        screen.pick(day)
        // Row index 2 is slot 3, 10:00 - 11:00.
        screen.list().rowsShown(6)[2].performClick()
        val confirm = screen.waitForDialog()
        assertTrue(confirm is ValidationInfoDialogConfirm)
        confirm.ok()
        // The booking answer replaces the confirm dialog under "tag"; the wait is for a
        // ValidationInfoDialog with a view.
        idleUntil { (screen.supportFragmentManager.findFragmentByTag("tag") as? ValidationInfoDialog)?.view != null }
        assertEquals("Oil service booked on ${fmt(day)}, 10:00 - 11:00.", screen.waitForDialog().message())
        // The booked slot 3 drops out of the refreshed list, leaving five rows.
        assertEquals(listOf("1", "2", "4", "5", "6"), screen.list().rowsShown(5).columnOf(R.id.o_startDate))

        screen.pick(day)
        // Picking the same day again fetches the slots anew, and the booked slot stays gone.
        assertEquals(listOf("1", "2", "4", "5", "6"), screen.list().rowsShown(5).columnOf(R.id.o_startDate))
    }

    /**
     * The column order matches the " | "-joined row strings that the fine tests expect.
     */
    private val fineFields = listOf(R.id.o_serial, R.id.o_date, R.id.o_title, R.id.o_amount, R.id.o_paid, R.id.o_bal, R.id.o_status)

    private fun Activity.fineScreen(vararg rows: String): List<String> {
        // Each row's seven fields are joined with " | ", so one string compares a whole row.
        val shown = list().rowsShown(rows.size).map { row -> fineFields.joinToString(" | ") { row.findViewById<TextView>(it).text } }
        assertEquals(rows.toList(), shown)
        // The summary comes from its own request, so the wait is for its last field, data3.
        idleUntil { textOf(R.id.data3).isNotEmpty() }
        return listOf(R.id.data1, R.id.data2, R.id.data3).map { textOf(it) }
    }

    @Test
    fun finesShowEachScreensSummaryAndRows() {
        val enquiry = open<DashboardFineEnquiry>(R.id.o_enquire)
        val traffic = open<FineTraffic>(R.id.o_traffic, enquiry)
        assertEquals(listOf("Total : 2100.00", "Paid : 1000.00", "Balance : 1100.00"), traffic.fineScreen(
            "T-240117 | 17/01/2025 | Speeding 20 km/h over the limit | 600.00 | 600.00 | 0.00 | Paid",
            "T-240233 | 05/03/2025 | Red light violation | 1000.00 | 400.00 | 600.00 | Partially Paid",
            "T-240301 | 22/03/2025 | Parking in a no-parking zone | 500.00 | 0.00 | 500.00 | Unpaid"))

        // Two pulls in a row must refresh the list; after the four finished requests it still
        // holds three rows, so refreshed rows replace the old ones instead of adding to them.
        awaitReplies(4) { traffic.pullToRefresh(); traffic.pullToRefresh() }
        assertEquals(3, traffic.list().laidOut().size)

        // Back must return to DashboardFineEnquiry, whose ITC tile opens the next screen.
        traffic.onBackPressed()
        val itc = open<FineITC>(R.id.o_itc, next(traffic, DashboardFineEnquiry::class.java))
        assertEquals(listOf("Total : 700.00", "Paid : 200.00", "Balance : 500.00"), itc.fineScreen(
            "I-7781 | 12/02/2025 | Uniform not worn | 200.00 | 200.00 | 0.00 | Paid",
            "I-7802 | 28/03/2025 | Refusing a passenger | 500.00 | 0.00 | 500.00 | Unpaid"))

        itc.onBackPressed()
        val internal = open<FineInternal>(R.id.o_internal, next(itc, DashboardFineEnquiry::class.java))
        assertEquals(listOf("Total : 400.00", "Paid : 150.00", "Balance : 250.00"), internal.fineScreen(
            "N-0091 | 02/04/2025 | Late vehicle handover | 100.00 | 0.00 | 100.00 | Unpaid",
            "N-0104 | 15/04/2025 | Fuel card misuse | 300.00 | 150.00 | 150.00 | Partially Paid"))
    }

    @Test
    fun anUnreadableReplyIsReportedAndTheScreenStays() {
        // The list and header reads get HTML; the summary reads get an empty array.
        for (path in listOf("app/accident", "app/traffic", "app/itc", "app/internal", "app/maintenance/header", "app/maintenance/time")) backend.replaced[path] = GATEWAY_PAGE
        // Each screen must show exactly two "*" toasts and stay open.
        for (path in listOf("app/accident/summary", "app/traffic/summary", "app/itc/summary", "app/internal/summary")) backend.replaced[path] = "[]"
        signIn("D06707", "0501234567")
        assertEachReportsUnreadableReplies(2, { launch(Accident::class.java) }, { launch(FineTraffic::class.java) },
            { launch(FineITC::class.java) }, { launch(FineInternal::class.java) }, { launch(MaintanceOil::class.java) })
    }

    @Test
    fun fineSummaryAgreesWithItsRows() {
        // D07112: one unpaid traffic fine and no ITC fine.
        val traffic = open<FineTraffic>(R.id.o_traffic, open<DashboardFineEnquiry>(R.id.o_enquire, operation("D07112", "0552345678")))
        // One unpaid traffic fine means the summary must equal that single row's amount, paid and
        // balance.
        traffic.assertSummaryOf(traffic.list().rowsShown(1))
        traffic.onBackPressed()
        val itc = open<FineITC>(R.id.o_itc, next(traffic, DashboardFineEnquiry::class.java))
        // With no rows, the list shows nothing and the summary must be all zero.
        itc.assertSummaryOf(emptyList())
    }

    private fun Activity.assertSummaryOf(rows: List<View>) {
        fun List<View>.sum(id: Int) = columnOf(id).sumOf { it.toDouble() }
        // The balance of each row must equal its amount less its paid sum, within 0.001.
        rows.forEach { assertEquals(listOf(it).sum(R.id.o_amount) - listOf(it).sum(R.id.o_paid), listOf(it).sum(R.id.o_bal), 0.001) }
        idleUntil { textOf(R.id.data3).isNotEmpty() }
        // Locale.US gives a dot as the decimal mark; the amounts 600 + 1000 + 500 give "Total :
        // 2100.00".
        val sums = listOf(R.id.o_amount, R.id.o_paid, R.id.o_bal).map { String.format(Locale.US, "%.2f", rows.sum(it)) }
        assertEquals(listOf("Total : ${sums[0]}", "Paid : ${sums[1]}", "Balance : ${sums[2]}"), listOf(R.id.data1, R.id.data2, R.id.data3).map { textOf(it) })
        // A missing adapter counts as zero rows, so the empty ITC case compares 0 with 0.
        assertEquals(rows.size, list().adapter?.itemCount ?: 0)
    }
}
