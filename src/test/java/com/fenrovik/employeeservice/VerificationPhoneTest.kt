/*
 * Runs the OTP screen VerificationPhone against a BackendStub, reaching it through a real SignUp
 * so PREFERENCE_EMP holds the issued otpNo and sessionID. send() types an OTP and presses
 * btn_re_sent, which submits it. A correct OTP opens Dashboard and sets the session flag, while a
 * wrong one shows the attempts left and stays. A session already verified goes to SignUp, which
 * moves on to Dashboard. An unknown session shows the expiry message and leads to SignUp after OK.
 */
package com.fenrovik.employeeservice

import android.content.SharedPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The OTP screen and the four codes of API_OTP. */
@RunWith(RobolectricTestRunner::class)
class VerificationPhoneTest {

    private val backend = startBackend()

    @After
    fun stop() = backend.stop()

    private fun signUp(id: String, mobile: String): VerificationPhone {
        val signUp = launch(SignUp::class.java)
        signUp.type(R.id.staff_id, id)
        signUp.type(R.id.staff_mobile, mobile)
        signUp.click(R.id.btnCreateAccount)
        // The sign-up request runs asynchronously, so the helper waits until VerificationPhone has
        // been started.
        idleUntil { shadowOf(signUp).peekNextStartedActivity() != null }
        return next(signUp, VerificationPhone::class.java)
    }

    private val VerificationPhone.prefs: SharedPreferences get() = getSharedPreferences("PREFERENCE_EMP", 0)

    private fun VerificationPhone.send(otp: String) {
        type(R.id.otp_password, otp)
        click(R.id.btn_re_sent)
    }

    @Test
    fun issuedOtpOpensDashboardWithTheSession() {
        val verification = signUp("D08450", "0561122334")
        // Sends the OTP the stub issued, read back from preferences.
        verification.send(verification.prefs.getString("otpNo", "")!!)
        idleUntil { shadowOf(verification).peekNextStartedActivity() != null }
        next(verification, Dashboard::class.java)
        assertTrue(verification.prefs.getBoolean("session", false))
    }

    @Test
    fun emptyOtpIsPromptedAndCloseGoesBackToTheLauncher() {
        val verification = signUp("D06707", "0501234567")
        verification.send("")
        val dialog = verification.waitForDialog()
        assertEquals("Enter OTP", dialog.message())
        dialog.ok()
        assertNull(shadowOf(verification).nextStartedActivity)
        verification.click(R.id.otp_close)
        // otp_close returns to SplashActivity and finishes the OTP screen.
        next(verification, SplashActivity::class.java)
        assertTrue(verification.isFinishing)
    }

    @Test
    fun wrongAlreadyVerifiedAndExpiredCodes() {
        // "1": a wrong OTP shows the message and stays.
        val first = signUp("D06707", "0501234567")
        val otp = first.prefs.getString("otpNo", "")!!
        // Picks a code that is certain to differ from the issued one.
        first.send(if (otp == "1111") "2222" else "1111")
        val wrong = first.waitForDialog()
        // One wrong try leaves two attempts.
        assertEquals("Invalid OTP. 2 attempt(s) left.", wrong.message())
        wrong.ok()
        assertNull(shadowOf(first).nextStartedActivity)
        // The default is true, so the check passes only if the flag is stored as false.
        assertFalse(first.prefs.getBoolean("session", true))

        first.send(otp)
        idleUntil { shadowOf(first).peekNextStartedActivity() != null }
        next(first, Dashboard::class.java)

        // "2": the same session sent again is already verified: SignUp, with the session kept.
        val again = launch(VerificationPhone::class.java)
        again.send(otp)
        idleUntil { shadowOf(again).peekNextStartedActivity() != null }
        assertTrue(again.prefs.getBoolean("session", false))
        // SignUp sees the session flag and goes straight on to Dashboard.
        next(next(again, SignUp::class.java), Dashboard::class.java)

        // "3": a session the server does not know shows its message, and OK goes to SignUp.
        again.prefs.edit().putString("sessionID", "bogus").commit()
        val expired = launch(VerificationPhone::class.java)
        expired.send(otp)
        val dialog = expired.waitForDialog()
        assertEquals("Your sign-up session has expired. Please sign up again.", dialog.message())
        // The default is true again, so the expiry must have stored the flag as false.
        assertFalse(expired.prefs.getBoolean("session", true))
        dialog.ok()
        next(expired, SignUp::class.java)
    }
}
