/*
 * Exercises SplashActivity's start with a stored session, plus SignUp's input checks and sign-up
 * request, against a BackendStub. signUp() types an id and a mobile number and presses
 * create-account. shownMessage() waits for the dialog and asserts that no activity was started, so
 * every message case is also a case where SignUp stayed put. Successful requests are followed to
 * VerificationPhone and checked through PREFERENCE_EMP.
 */
package com.fenrovik.employeeservice

import android.os.Looper
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The start with a stored session, and SignUp's checks and request. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    private val backend = startBackend()

    @After
    fun stop() = backend.stop()

    private fun signUp(id: String, mobile: String) = launch(SignUp::class.java).apply {
        type(R.id.staff_id, id)
        type(R.id.staff_mobile, mobile)
        click(R.id.btnCreateAccount)
    }

    /** The server's (or the prompt's) message, once SignUp shows it; nothing was started. */
    private fun SignUp.shownMessage(): String {
        val text = waitForDialog().message()
        assertNull(shadowOf(this).nextStartedActivity)
        return text
    }

    @Test
    fun storedSessionGoesFromLauncherToDashboard() {
        // Only the session flag is set; no id or sessionID is stored.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE_EMP", 0).edit().putBoolean("session", true).commit()
        val splash = launch(SplashActivity::class.java)
        // Advances the main looper two seconds so the splash moves on to SignUp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val signUp = next(splash, SignUp::class.java)
        // With the flag set, SignUp finishes itself and goes straight on to Dashboard.
        assertTrue(signUp.isFinishing)
        next(signUp, Dashboard::class.java)
    }

    @Test
    fun signUpStoresTheDriverAndOpensVerification() {
        val signUp = signUp("D07112", "0552345678")
        idleUntil { shadowOf(signUp).peekNextStartedActivity() != null }
        next(signUp, VerificationPhone::class.java)
        val prefs = signUp.getSharedPreferences("PREFERENCE_EMP", 0)
        assertEquals("D07112", prefs.getString("driverId", null))
        assertEquals("Joseph Mathew", prefs.getString("driverName", null))
        // The issued OTP is exactly four digits, and the session id is longer than eight
        // characters.
        assertTrue(prefs.getString("otpNo", "")!!.matches(Regex("\\d{4}")))
        assertTrue(prefs.getString("sessionID", "")!!.length > 8)
    }

    @Test
    fun idAndMobileOfOneCharacterOrNoneArePromptedAndNotSent() {
        // Empty and one-character inputs are refused locally. The id is checked before the mobile
        // number, so each row's prompt belongs to its short field.
        for ((id, mobile, prompt) in listOf(
            Triple("", "0501234567", "Enter your driver id"),
            Triple("D", "0501234567", "Enter your driver id"),
            Triple("D06707", "", "Enter your mobile #"),
            Triple("D06707", "5", "Enter your mobile #"))) {
            val signUp = signUp(id, mobile)
            assertEquals(prompt, signUp.shownMessage())
            // The loader stays hidden, which shows that no request was started.
            assertEquals(View.GONE, signUp.findViewById<View>(R.id.loginLoader).visibility)
        }
    }

    @Test
    fun oneLeadingZeroIsDroppedAndUnknownDriversGetTheServersMessage() {
        val refused = "Driver ID and mobile number do not match our records"
        // An unknown id gets the server's refusal, shown unchanged.
        assertEquals(refused, signUp("D09999", "0501234567").shownMessage())
        // Only one zero goes: "00501234567" is sent as "0501234567", which the server does not know.
        assertEquals(refused, signUp("D06707", "00501234567").shownMessage())
        // Without a zero the number goes as typed (and the id upper-cased).
        val signUp = signUp("d06707", "501234567")
        // A lower-case id and a number without a leading zero still reach VerificationPhone.
        idleUntil { shadowOf(signUp).peekNextStartedActivity() != null }
        next(signUp, VerificationPhone::class.java)
    }
}
