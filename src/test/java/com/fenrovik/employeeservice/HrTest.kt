/*
 * Exercises the HR screens of a signed-in driver against a fresh BackendStub per test: sick leave,
 * letters, documents, pay slip, annual and emergency leave, and HR requests. Most tests go
 * Dashboard -> DashboardHR -> a tile, or launch a screen straight after signIn. They fill forms
 * through the helpers here: pickDate for date dialogs, sheet and row for bottom-sheet lists, tap
 * for buttons that have no id, and awaitMessage for AlertDialog replies. Results are checked in
 * three places: the dialogs, the refreshed lists and the record the server stored. Dates are
 * relative to today, so the requests stay in the future.
 */
package com.fenrovik.employeeservice

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.NumberPicker
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URL
import java.time.Duration
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter

/** HR: sick leave, letters, documents, pay slip, annual and emergency leave, HR requests. */
@RunWith(RobolectricTestRunner::class)
class HrTest {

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
     * Matches the dd/MM/yyyy form in which the list rows and the stored records show dates.
     */
    private val dmy = DateTimeFormatter.ofPattern("dd/MM/yyyy")

    /**
     * Every HR test uses the same driver, whose server record holds the SL-, AL- and EL- rows
     * checked below.
     */
    private fun signIn() = signIn("D06707", "0501234567")

    /** Dashboard -> HR -> the HR tile whose icon is [icon]. */
    private fun <T : Activity> hrTile(icon: Int, cls: Class<T>): T {
        // Each call signs in anew, so a test should call hrTile only once.
        val dash = signIn()
        dash.tapTileOf(R.id.dashboard_hr)
        val hr = next(dash, DashboardHR::class.java)
        hr.tapTileOf(icon)
        return next(hr, cls)
    }

    /** Clicks the button labelled [text] (buttons wired by android:onClick, without an id). */
    private fun Activity.tap(text: String) {
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains [text], ignoring case, so
        // labels can be found as well as the button.
        val found = ArrayList<View>()
        window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        // first throws NoSuchElementException when no Button carries the text.
        found.first { it is Button }.performClick()
    }

    /** Opens the date picker behind [id] and sets [date]. */
    private fun Activity.pickDate(id: Int, date: LocalDate) {
        click(id)
        // The cast fails unless the click opened a DatePickerDialog, which must be the latest
        // dialog shown.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from 0, so March (monthValue 3) is passed as 2.
        picker.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the screen's date-set listener and any request it posts run before the
        // caller reads the fields.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The list [id] once it holds [n] rows, each row's texts joined. */
    private fun Activity.list(n: Int, id: Int = R.id.recycler_main_id): List<String> {
        val rv = findViewById<RecyclerView>(id)
        // The wait is for exactly [n] rows; a list that settles at another count fails with the 10
        // s timeout.
        idleUntil { rv.adapter?.itemCount == n }
        return rv.rows()
    }

    /** The bottom sheet that a click on [id] opens, once it lists [n] rows. */
    private fun Activity.sheet(id: Int, n: Int): RecyclerView {
        click(id)
        // The sheet's list reuses the id recycler_main_id; !! fails if the latest dialog holds no
        // such list.
        val rv = (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<RecyclerView>(R.id.recycler_main_id)!!
        idleUntil { rv.adapter?.itemCount == n }
        return rv
    }

    /** Row [i] as laid out on screen, scrolled to (the next frames run as time passes). */
    private fun RecyclerView.row(i: Int): View {
        // scrollToPosition only asks for a layout, so the loop advances the clock 20 ms at a time
        // until the row's holder is bound.
        scrollToPosition(i)
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); findViewHolderForAdapterPosition(i) != null }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Each position goes through row, so rows below the visible part are scrolled to before they
     * are read.
     */
    private fun RecyclerView.rows() = (0 until adapter!!.itemCount).map { texts(row(it)) }

    /**
     * Texts are collected depth first and joined by single spaces, with non-text views giving "";
     * children "SL-4201", an image and "Approved" give "SL-4201  Approved", with two spaces,
     * because trim only strips the ends.
     */
    private fun texts(v: View): String = if (v is ViewGroup) (0 until v.childCount).joinToString(" ") { texts(v.getChildAt(it)) }.trim()
    else (v as? TextView)?.text?.toString().orEmpty()

    /** The message of the dialog_show_message AlertDialog that [action] leads to. */
    private fun awaitMessage(action: () -> Unit): String {
        // Holding the dialog from before the action keeps a message left over from an earlier step
        // from ending the wait.
        val before = ShadowAlertDialog.getLatestAlertDialog()
        action()
        var text = ""
        idleUntil {
            val d = ShadowAlertDialog.getLatestAlertDialog()
            // The === check skips the old dialog; the wait ends only when a new dialog has a
            // non-empty idDialogDescription.
            text = (if (d === before) null else d?.findViewById<TextView>(R.id.idDialogDescription))?.text?.toString().orEmpty()
            text.isNotEmpty()
        }
        return text
    }

    /**
     * The 4x4 bitmap gives a small, valid PNG for the picked image to read.
     */
    private fun png() = ByteArrayOutputStream().also {
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    // ------------------------------------------------------------------ 6. sick leave

    @Test
    fun sickLeaveWithPrescriptionIsListed() {
        val sick = hrTile(R.id.hr_sick, Sick::class.java)
        // The server's record for this driver already holds one sick request, SL-4201.
        assertTrue(sick.list(1)[0].startsWith("SL-4201"))
        sick.tap("New")
        val form = next(sick, SickForm::class.java)
        // The dates lie three days ahead, so they are in the future.
        val from = LocalDate.now().plusDays(3)
        form.pickDate(R.id.from_date, from)
        form.pickDate(R.id.to_date, from.plusDays(1))
        form.type(R.id.remarks2, "Fever & cough")
        form.click(R.id.upload_picture)
        // The upload button must ask for a result with ACTION_PICK; that record is then used to
        // answer it.
        val pick = shadowOf(form).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val image = Uri.parse("content://media/external/images/media/7")
        // The bytes are registered under the URI, so the form's read of the content returns the
        // PNG.
        shadowOf(form.contentResolver).registerInputStream(image, ByteArrayInputStream(png()))
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(image))
        // The port is kept, so the restart below can bind it again; api.root is read once per JVM
        // and must keep pointing there.
        val port = backend.port
        backend.stop()
        // Clearing old toasts means any toast shown now comes from the failed submission.
        ShadowToast.reset()
        form.click(R.id.support_submit)
        form.waitForDialog().ok() // yes, while the server is down
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        // The form stays open after the failure, so the same data can be sent again once the
        // server is back.
        backend.start(port)
        form.click(R.id.support_submit)
        form.waitForDialog().ok() // yes
        // After yes, the server's answer replaces the confirm dialog under the same tag.
        val done = form.waitForDialog()
        assertTrue(done.message(), done.message().startsWith("Sick leave request SL-"))
        done.ok()
        // OK returns to Sick, whose list now has two rows, the new request first.
        assertTrue(next(form, Sick::class.java).list(2)[0].contains(from.format(dmy)))
        // The last element of sickRequests is the request just stored.
        val stored = backend.driverRecord("D06707")!!.getJSONArray("sickRequests").let { it.getJSONObject(it.length() - 1) }
        assertEquals("Fever & cough", stored.getString("remarks"))
        // The stored attachment name and its byte count show that the file part reached the
        // server.
        assertTrue(stored.getString("attachment").endsWith(".jpeg") && stored.getInt("attachmentBytes") > 0)
    }

    @Test
    fun sickFormReportsTheFirstMissingField() {
        // The form is launched without signing in, because these checks happen before any request.
        val form = launch(SickForm::class.java)
        fun submit(): String {
            form.click(R.id.support_submit)
            shadowOf(Looper.getMainLooper()).idle()
            // No dialog may appear under "tag": validation stops before the confirm step, and the
            // toast is the only reply.
            assertNull(form.supportFragmentManager.findFragmentByTag("tag"))
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals("From Date Required ", submit())
        form.pickDate(R.id.from_date, LocalDate.now())
        assertEquals("To Date Required ", submit())
        form.pickDate(R.id.to_date, LocalDate.now())
        // Remarks made only of spaces count as missing.
        form.type(R.id.remarks2, "  ")
        assertEquals("Remarks Required ", submit())
        form.type(R.id.remarks2, "Fever")
        form.click(R.id.support_submit)
        // Once the fields are valid the confirm dialog appears; answering yes without a picture
        // gives the upload toast.
        form.waitForDialog().ok() // yes, without a picture
        assertEquals("Please Upload Prescription Document", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun multipartBodyHoldsFieldsThenTheNamedFilePart() {
        // The bytes include 0, CR LF, "--" and -1, to show that file content is copied as it is,
        // even where it looks like a line break or a boundary.
        val bytes = byteArrayOf(0, 13, 10, 45, 45, -1)
        val request = object : VolleyMultipartRequest(Request.Method.POST, "http://host/", Response.Listener { }, Response.ErrorListener { }) {
            override fun getParams(): Map<String, String?>? = mapOf("remarks" to "Fever")
            override fun getByteData() = mapOf("file" to DataPart("17.jpeg", bytes))
        }
        // The boundary is read back from the content type, so the expected body can be built from
        // it.
        val boundary = request.bodyContentType.substringAfter("multipart/form-data;boundary=")
        assertTrue(boundary.isNotEmpty())
        // ISO_8859_1 maps each byte to one char, so the -1 byte survives the comparison, and the
        // field part must come before the file part.
        assertEquals("--$boundary\r\nContent-Disposition: form-data; name=\"remarks\"\r\n\r\nFever\r\n" +
                "--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"17.jpeg\"\r\nContent-Type: image/jpeg\r\n\r\n" +
                String(bytes, Charsets.ISO_8859_1) + "\r\n--$boundary--\r\n", String(request.body, Charsets.ISO_8859_1))
    }

    // ------------------------------------------------------------------ 7. letter

    @Test
    fun letterRequestNeedsAPurposeThenIsSaved() {
        val letter = hrTile(R.id.hr_letter, Letter::class.java)
        // The type sheet fetches its four letter types from the server.
        val types = letter.sheet(R.id.new_spinner, 4)
        assertEquals(listOf("Salary Certificate", "No Objection Certificate", "Employment Letter", "Bank Account Opening Letter"), types.rows())
        // Tapping a row closes the sheet and shows the chosen type in new_spinner.
        types.row(1).performClick()
        assertEquals("No Objection Certificate", letter.textOf(R.id.new_spinner))
        // With no purpose, answering yes brings up a message dialog instead of sending the letter.
        assertEquals("Please enter the purpose of the letter.", awaitMessage { letter.click(R.id.btnSignIn); letter.waitForDialog().ok() })
        assertNull(shadowOf(letter).peekNextStartedActivity())
        letter.type(R.id.remarks1, "Bank loan")
        letter.click(R.id.btnSignIn)
        letter.waitForDialog().ok()
        // With a purpose, the answer to yes is the saved dialog, and its OK leads back to
        // DashboardHR.
        val saved = letter.waitForDialog()
        assertTrue(saved.message(), saved.message().startsWith("Your request for a No Objection Certificate is submitted"))
        saved.ok()
        next(letter, DashboardHR::class.java)
    }

    @Test
    fun hrScreensReportAnUnreadableReply() {
        // All seven HR reads get an HTML page in place of their JSON.
        for (path in listOf("app/annual/leaveTermsCondition", "app/annual/status", "app/sickleave/status", "app/emegency/status",
                "app/myDocument", "app/document", "app/hrrequest/types")) backend.replaced[path] = GATEWAY_PAGE
        signIn()
        // Each screen must show exactly one "*" toast; Letter and RequestHR fetch their types only
        // when new_spinner is clicked, so their lambdas click it.
        assertEachReportsUnreadableReplies(1, { launch(AnnualTerms::class.java) }, { launch(Annual::class.java) }, { launch(Sick::class.java) },
            { launch(Emergency::class.java) }, { launch(Document::class.java) },
            { launch(Letter::class.java).also { it.click(R.id.new_spinner) } }, { launch(RequestHR::class.java).also { it.click(R.id.new_spinner) } })
    }

    // ------------------------------------------------------------------ 8. documents

    @Test
    fun documentOpensInACustomTab() {
        val docs = hrTile(R.id.dashboard_document, Document::class.java)
        // The document list holds four rows for this driver.
        val rows = docs.list(4)
        assertTrue(rows[1], rows[1].startsWith("Imran Qureshi Emirates ID"))
        // The d3 view in row 1 opens the document, not the row itself.
        docs.findViewById<RecyclerView>(R.id.recycler_main_id).row(1).findViewById<View>(R.id.d3).performClick()
        val tab = shadowOf(docs).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        assertEquals("EID", tab.data!!.getQueryParameter("documentType"))
        // The tab's URL is fetched from the running stub, and the page must hold the document's
        // number.
        assertTrue(URL(tab.dataString).readText().contains("784-1986-1234567-1"))
    }

    // ------------------------------------------------------------------ 9. pay slip

    /** Month button -> MonthYearPickerDialog -> [month] of [year] -> OK. */
    private fun PaySlip.pickMonth(month: Int, year: Int) {
        // tap finds the button labelled "Month", which has no id.
        tap("Month")
        var picker: MonthYearPickerDialog? = null
        // The picker is a DialogFragment, so the wait goes on until its dialog is showing, not
        // only added.
        idleUntil {
            picker = supportFragmentManager.findFragmentByTag("MonthYearPickerDialog") as MonthYearPickerDialog?
            picker?.dialog?.isShowing == true
        }
        val dialog = picker!!.dialog as AlertDialog
        // NumberPickers are collected in layout order, and the first two are taken as month and
        // year; any other order would swap them.
        fun pickers(v: View): List<NumberPicker> =
            if (v is NumberPicker) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { pickers(v.getChildAt(it)) } else emptyList()
        val (m, y) = pickers(dialog.window!!.decorView)
        m.value = month
        y.value = year
        // The positive button sends the month's request; idling lets it be queued.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun paySlipOfAPickedMonth() {
        val slip = hrTile(R.id.hr_payslip, PaySlip::class.java)
        // The server has no slip for January 2025, and says so in a message dialog.
        assertEquals("No payslip found for January 2025.", awaitMessage { slip.pickMonth(1, 2025) })
        slip.pickMonth(2, 2025)
        idleUntil { slip.textOf(R.id.p_total).isNotEmpty() }
        assertEquals("Imran Qureshi", slip.textOf(R.id.p_name))
        assertEquals("February 2025", slip.textOf(R.id.p_pay_month))
        // The total is the earnings 2500.00 + 1620.75 + 240.00 = 4360.75, less the deductions
        // 600.00 + 300.00 = 900.00, which gives 3460.75.
        assertEquals("3460.75", slip.textOf(R.id.p_total))
        assertEquals(listOf("Basic 2500.00", "Commission 1620.75", "Overtime 240.00"), slip.list(3))
        // The deductions are in the second list, recycler_main_id2.
        assertEquals(listOf("Traffic fine recovery 600.00", "Accommodation 300.00"), slip.list(2, R.id.recycler_main_id2))
    }

    @Test
    fun paySlipSendsMonthAsMMAndYearAsyyyy() {
        // No sign-in is needed, because only the URLs of the queued requests are checked, not the
        // replies.
        val slip = launch(PaySlip::class.java)
        val urls = ArrayList<String>()
        // The listener records each URL when it is queued, in order, so the two picks map to two
        // entries.
        VolleySingleton.getInstance()!!.getRequestQueue().addRequestEventListener { r, e ->
            if (e == RequestQueue.RequestEvent.REQUEST_QUEUED) urls += r.url
        }
        val year = YearMonth.now().year
        slip.pickMonth(1, year)
        slip.pickMonth(12, year - 1)
        // Month 1 must be sent zero-padded as "01", and the year in four digits.
        assertEquals(listOf("01" to "$year", "12" to "${year - 1}"),
            urls.map { Uri.parse(it).run { getQueryParameter("month") to getQueryParameter("year") } })
    }

    // ------------------------------------------------------------------ 10. annual leave

    @Test
    fun annualLeaveFromTermsToSavedRequest() {
        signIn()
        val terms = launch(AnnualTerms::class.java)
        // The terms list holds five entries, the first starting with its number and title.
        assertTrue(terms.list(5, R.id.recycler_main_id_collection)[0].startsWith("1 Eligibility"))
        // Checking the box starts Annual by itself; there is no button to press.
        terms.findViewById<CheckBox>(R.id.terms).isChecked = true
        idleUntil { shadowOf(terms).peekNextStartedActivity() != null }
        val annual = next(terms, Annual::class.java)
        assertTrue(annual.list(1)[0].startsWith("AL-4101"))
        annual.tap("New")
        val form = next(annual, AnnualForm::class.java)
        val start = LocalDate.now().plusDays(40)
        form.pickDate(R.id.from_date, start)
        // The balance arrives from the server after a start date is picked, so the days are typed
        // only after it shows.
        idleUntil { form.textOf(R.id.balance).isNotEmpty() }
        form.type(R.id.days1, "3")
        // 3 days from the start date gives an end date 3 days later.
        idleUntil { form.textOf(R.id.to_date) == start.plusDays(3).format(dmy) }
        // A later start date keeps the days and moves the end date with it.
        form.pickDate(R.id.from_date, start.plusDays(1))
        // Moving the start one day later moves the end from start+3 to start+4 days.
        idleUntil { form.textOf(R.id.to_date) == start.plusDays(4).format(dmy) }
        form.click(R.id.annual_btn)
        form.waitForDialog().ok()
        idleUntil { shadowOf(form).peekNextStartedActivity() != null }
        // The saved request comes first in the refreshed list, with its new start date.
        assertTrue(next(form, Annual::class.java).list(2)[0].contains(start.plusDays(1).format(dmy)))
    }

    @Test
    fun annualDaysAboveTheShownBalanceAreRefused() {
        signIn()
        val form = launch(AnnualForm::class.java)
        val start = LocalDate.now().plusDays(40)
        form.pickDate(R.id.from_date, start)
        idleUntil { form.textOf(R.id.balance).isNotEmpty() }
        // The balance is shown as a decimal: "12.5" truncates to 12, so 13 days are requested.
        val days = form.textOf(R.id.balance).toDouble().toInt() + 1
        form.type(R.id.days1, "$days")
        idleUntil { form.textOf(R.id.to_date) == start.plusDays(days.toLong()).format(dmy) }
        // The refusal comes only after the confirm dialog has been answered yes.
        val message = awaitMessage { form.click(R.id.annual_btn); form.waitForDialog().ok() }
        assertTrue(message, message.startsWith("Requested $days days exceed"))
        // No activity is started after the refusal, so the form stays.
        assertNull(shadowOf(form).peekNextStartedActivity())
    }

    // ------------------------------------------------------------------ 11. emergency leave

    @Test
    fun emergencyLeaveIsSavedAndListed() {
        signIn()
        val emergency = launch(Emergency::class.java)
        assertTrue(emergency.list(1)[0].startsWith("EL-4301"))
        emergency.tap("New")
        val form = next(emergency, EmergencyForm::class.java)
        // The start date is 20 days ahead, so it lies in the future.
        val start = LocalDate.now().plusDays(20)
        form.pickDate(R.id.from_date, start)
        form.type(R.id.days1, "9")
        // Nine days are refused on the click itself, with no confirm dialog first.
        val refused = awaitMessage { form.click(R.id.emergency_btn) }
        assertTrue(refused, refused.startsWith("Requested 9 days exceed"))
        form.type(R.id.days1, "2")
        form.click(R.id.emergency_btn)
        // Two days are accepted and the form goes back to Emergency at once.
        idleUntil { shadowOf(form).peekNextStartedActivity() != null }
        assertTrue(next(form, Emergency::class.java).list(2)[0].contains(start.format(dmy)))
    }

    @Test
    fun emergencyEndDateCarriesIntoTheNextMonthAndYear() {
        val form = launch(EmergencyForm::class.java)
        // Typing days before a start date is picked leaves the end date as it was.
        val blank = form.textOf(R.id.to_date)
        form.type(R.id.days1, "2")
        assertEquals(blank, form.textOf(R.id.to_date))
        // The last day of next month plus 3 days crosses into the month after.
        val monthEnd = YearMonth.now().plusMonths(1).atEndOfMonth()
        val yearEnd = LocalDate.of(LocalDate.now().year, 12, 31)
        // 31 December plus 1 day must give 1 January of the next year; the end date here is shown
        // as dd-MM-yyyy.
        for ((start, days) in listOf(monthEnd to 3, yearEnd to 1)) {
            form.pickDate(R.id.from_date, start)
            form.type(R.id.days1, "$days")
            assertEquals(start.plusDays(days.toLong()).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), form.textOf(R.id.to_date))
        }
        // Picking a new start keeps the typed 1 day, so 30 December gives 31 December.
        form.pickDate(R.id.from_date, yearEnd.minusDays(1))
        assertEquals(yearEnd.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), form.textOf(R.id.to_date))
    }

    // ------------------------------------------------------------------ 12. HR request

    @Test
    fun hrRequestWithTypeReasonAndDates() {
        signIn()
        val req = launch(RequestHR::class.java)
        // The type sheet lists three request types.
        val first = req.sheet(R.id.new_spinner, 3)
        assertEquals(listOf("Passport Release", "Salary Advance", "Vehicle Change"), first.rows())
        first.row(0).performClick()
        // A reason is chosen for the first type, so that the next step can show that changing the
        // type clears it.
        req.sheet(R.id.rq_res_text_spinner, 3).row(0).performClick()
        val types = req.sheet(R.id.new_spinner, 3)
        types.row(1).performClick()
        // Choosing another type empties the reason text.
        assertEquals("", req.textOf(R.id.rq_res_text_spinner))
        val reasons = req.sheet(R.id.rq_res_text_spinner, 3)
        // The reasons sheet is loaded for the chosen type, here Salary Advance.
        assertEquals(listOf("Medical emergency", "Family emergency", "Education fees"), reasons.rows())
        reasons.row(1).performClick()
        val from = LocalDate.now().plusDays(5)
        req.pickDate(R.id.req_start_date, from)
        req.pickDate(R.id.req_end_date, from.plusDays(2))
        // With no purpose, answering yes brings up this message and nothing is sent.
        assertEquals("Please enter the purpose.", awaitMessage { req.click(R.id.btnRequestSubmit); req.waitForDialog().ok() })
        req.type(R.id.remarks1, "School fees")
        req.click(R.id.btnRequestSubmit)
        req.waitForDialog().ok()
        val saved = req.waitForDialog()
        assertTrue(saved.message(), saved.message().startsWith("Your Salary Advance request is submitted"))
        saved.ok()
        next(req, DashboardHR::class.java)
        val stored = backend.driverRecord("D06707")!!.getJSONArray("hrRequests").getJSONObject(0)
        // The server stores the reason as its code, not the shown text, and stores the start date
        // as dd/MM/yyyy.
        assertEquals("SAA-FAM " + from.format(dmy), stored.getString("reason") + " " + stored.getString("fromDate"))
    }
}
