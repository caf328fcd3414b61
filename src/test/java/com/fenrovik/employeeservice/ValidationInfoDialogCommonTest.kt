/*
 * Checks how ValidationInfoDialogCommon handles the server's status codes on list screens. One
 * test invalidates the stored session and opens Profile, which must end at SignUp. Another opens
 * DashboardAccountsCollection for a driver with no records and checks that OK only dismisses. It
 * then shows the dialog directly with code "3" and follows it to DriverSurvey. show() builds the
 * fragment with display_message_code and display_message arguments under the tag "tag".
 */
package com.fenrovik.employeeservice

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The server's status replies on list screens, shown by ValidationInfoDialogCommon. */
@RunWith(RobolectricTestRunner::class)
class ValidationInfoDialogCommonTest {

    private val backend = startBackend()

    @After
    fun stop() = backend.stop()

    /**
     * A getter, so each use reads the application's preferences afresh.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE_EMP", 0)

    @Test
    fun expiredSessionOnAListScreenEndsItAndOpensSignUp() {
        val dashboard = signIn("D06707", "0501234567")
        // Replaces the session id with one the backend does not know.
        prefs.edit().putString("sessionID", "ended-elsewhere").commit()
        dashboard.tapTileOf(R.id.dashboard_profile)
        val profile = next(dashboard, Profile::class.java)
        // With the session ended, SignUp stays up instead of going on to Dashboard.
        assertNull(shadowOf(profile.assertSessionEndsAtSignUp()).nextStartedActivity)
    }

    @Test
    fun noRecordsOnlyDismissesAndCodeThreeOpensTheSurvey() {
        signIn("D08450", "0561122334")
        val collection = launch(DashboardAccountsCollection::class.java)
        val noRecords = collection.waitForDialog()
        assertTrue(noRecords.message().startsWith("No Records"))
        noRecords.ok()
        // After OK, no fragment remains under "tag", no activity has started and the session flag
        // is still set, so "No Records" signs nobody out.
        assertNull(collection.supportFragmentManager.findFragmentByTag("tag"))
        assertNull(shadowOf(collection).nextStartedActivity)
        assertTrue(prefs.getBoolean("session", false))

        // No list screen of the stand-in answers "3"; it is the survey-pending code (see DashboardPerformance).
        show(collection, "3", "Please complete the driver survey.").ok()
        next(collection, DriverSurvey::class.java)
    }

    private fun show(on: AppCompatActivity, code: String, message: String) = ValidationInfoDialogCommon.newInstance().apply {
        arguments = Bundle().apply { putString("display_message_code", code); putString("display_message", message) }
        show(on.supportFragmentManager, "tag")
    }.let { on.waitForDialog() }
}
