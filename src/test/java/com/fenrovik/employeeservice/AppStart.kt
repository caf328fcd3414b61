package com.fenrovik.employeeservice

import android.app.Activity
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's start command: the stand-in back end plus the app from its launcher activity, under
 * Robolectric, printing each screen that comes up. With -Ddriver.id and -Ddriver.mobile it signs in
 * with them, typing the OTP that the server sent.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    private val backend = startBackend()

    @After
    fun stop() = backend.stop()

    private fun show(screen: Activity) = println("Screen up: ${screen.javaClass.simpleName}")

    @Test
    fun start() {
        println("Back end: ${Utility.API_ROOT}")
        val splash = launch(SplashActivity::class.java)
        show(splash)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(splash.isFinishing)
        val signUp = next(splash, SignUp::class.java)
        show(signUp)

        val id = System.getProperty("driver.id") ?: return
        signUp.type(R.id.staff_id, id)
        signUp.type(R.id.staff_mobile, System.getProperty("driver.mobile", ""))
        signUp.click(R.id.btnCreateAccount)
        idleUntil { shadowOf(signUp).peekNextStartedActivity() != null }
        val verification = next(signUp, VerificationPhone::class.java)
        show(verification)
        verification.type(R.id.otp_password, signUp.getSharedPreferences("PREFERENCE_EMP", 0).getString("otpNo", "")!!)
        verification.click(R.id.btn_re_sent)
        idleUntil { shadowOf(verification).peekNextStartedActivity() != null }
        show(next(verification, Dashboard::class.java))
    }
}
