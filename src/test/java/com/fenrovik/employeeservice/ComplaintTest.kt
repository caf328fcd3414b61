/*
 * Drives the Complaint screen from a signed-in Dashboard against a BackendStub that each test
 * starts in its field initializer and stops after it. One test makes the server's reply unreadable
 * and expects a "*" toast while the form stays open. The other saves a suggestion and then a
 * complaint, and checks the server record. confirm is the shared path: submit, answer yes on the
 * ValidationInfoDialogConfirm, then wait for the ValidationInfoDialog that the server's answer
 * brings up.
 */
package com.fenrovik.employeeservice

import android.view.View
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Complaint or suggestion, its type from the spinner or the bottom sheet. */
@RunWith(RobolectricTestRunner::class)
class ComplaintTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own freshly started
     * back end on the shared port.
     */
    private val backend = startBackend()

    /**
     * The stub must be stopped so that the next test's startBackend can bind the same port again.
     */
    @After
    fun stop() = backend.stop()

    /**
     * next fails unless the tile really started Complaint.
     */
    private fun Dashboard.openComplaint(): Complaint {
        tapTileOf(R.id.dashboard_complaint)
        return next(this, Complaint::class.java)
    }

    /** Confirms the form with "yes" and returns the message dialog that the server's answer brings up. */
    private fun Complaint.confirm(): ValidationInfoDialog {
        // The confirm dialog and the answer dialog both use the tag "tag", so the answer can only
        // be found once it has replaced the confirm dialog.
        click(R.id.btnComplaint)
        (waitForDialog() as ValidationInfoDialogConfirm).requireView().findViewById<View>(R.id.dialog_validation_close).performClick()
        var shown: ValidationInfoDialog? = null
        // The as? cast yields null while the confirm dialog still holds the tag, so the wait goes
        // on until the answer dialog's view exists.
        idleUntil { shown = supportFragmentManager.findFragmentByTag("tag") as? ValidationInfoDialog; shown?.view != null }
        return shown!!
    }

    @Test
    fun anUnreadableReplyIsReported() {
        // The HTML page makes the complaint reply unreadable as JSON.
        backend.replaced["app/complaint"] = GATEWAY_PAGE
        val screen = signIn("D07112", "0552345678").openComplaint()
        screen.type(R.id.remarks, "The meter of T 77120 resets itself")
        screen.click(R.id.btnComplaint)
        (screen.waitForDialog() as ValidationInfoDialogConfirm).requireView().findViewById<View>(R.id.dialog_validation_close).performClick()
        // The ?. is needed because no toast may have been shown yet while the wait polls.
        idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("*") == true }
        assertFalse(screen.isFinishing)
    }

    @Test
    fun complaintAndSuggestionAreSavedAndEmptyRemarksKeepTheForm() {
        val dashboard = signIn("D07112", "0552345678")
        val first = dashboard.openComplaint()
        // Index 1 of the spinner is expected to set userSelected to "s"; the wait lets the
        // selection listener run.
        first.findViewById<Spinner>(R.id.spinner).setSelection(1)
        idleUntil { first.userSelected == "s" }
        // Empty remarks still pass the confirm step; the refusal comes back as the message dialog.
        val empty = first.confirm()
        assertEquals("Please enter your suggestion.", empty.message())
        empty.ok()
        assertFalse(first.isFinishing)
        // After the refusal no activity is started, so the form is still the current screen.
        assertNull(shadowOf(first).peekNextStartedActivity())

        first.type(R.id.remarks, "A water dispenser at the Al Qusais depot")
        val saved = first.confirm()
        assertEquals("Your suggestion is registered, reference CP-5001. Thank you.", saved.message())
        saved.ok()

        // OK on the saved answer returns to a new Dashboard, from which a fresh Complaint form is
        // opened.
        val second = next(first, Dashboard::class.java).openComplaint()
        second.click(R.id.new_spinner)
        // Choosing the type through the bottom sheet must give the same text that the spinner path
        // would give.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.complaint).performClick()
        assertEquals("Complaint", second.textOf(R.id.new_spinner))
        second.type(R.id.remarks, "The meter of T 77120 resets itself")
        val done = second.confirm()
        assertEquals("Your complaint is registered, reference CP-5002. Thank you.", done.message())
        done.ok()
        next(second, Dashboard::class.java)
        // The server keeps both entries in the order they were sent, so the types read back as
        // suggestion, then complaint.
        val complaints = backend.driverRecord("D07112")!!.getJSONArray("complaints")
        assertEquals(listOf("Suggestion", "Complaint"), (0 until complaints.length()).map { complaints.getJSONObject(it).getString("type") })
    }
}
