package com.fenrovik.employeeservice

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.RequestQueue
import com.fenrovik.employeeservice.stub.BackendStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.time.Duration

/**
 * Starts a fresh stand-in back end. Utility reads api.root once per JVM, so every test's server
 * takes the same port.
 */
fun startBackend(): BackendStub {
    val port = System.getProperty("stub.port")
        ?: ServerSocket(0).use { it.localPort.toString() }.also { System.setProperty("stub.port", it) }
    val stub = BackendStub()
    stub.start(port.toInt())
    System.setProperty("api.root", stub.root)
    return stub
}

/** Runs the main looper, where Volley delivers its answers, until [done] holds (10 s at most). */
fun idleUntil(done: () -> Boolean) {
    val deadline = System.nanoTime() + 10_000_000_000L
    while (System.nanoTime() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out waiting for the screen")
}

/** Runs [action] and waits until [n] replies have been handed to the screens. */
fun awaitReplies(n: Int, action: () -> Unit) {
    val queue = VolleySingleton.getInstance()!!.getRequestQueue()
    var done = 0
    val listener = RequestQueue.RequestEventListener { _, event -> if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) done++ }
    queue.addRequestEventListener(listener)
    action()
    idleUntil { done >= n }
    queue.removeRequestEventListener(listener)
}

/** A gateway's error page, in place of a service's JSON. */
const val GATEWAY_PAGE = "<html><body>502 Bad Gateway</body></html>"

/** Opens each screen in turn: each must report the [toasts] replies it can't read ("*" toasts) and stay open. */
fun assertEachReportsUnreadableReplies(toasts: Int, vararg screens: () -> Activity) {
    for (open in screens) {
        ShadowToast.reset()
        val screen = open()
        idleUntil { ShadowToast.shownToastCount() == toasts }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("*"))
        assertFalse(screen.isFinishing)
    }
}

/** Pulls the screen's swip_to_refresh down, as a finger does. */
fun Activity.pullToRefresh() {
    val layout = findViewById<SwipeRefreshLayout>(R.id.swip_to_refresh)
    val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (field.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/** Builds and shows the activity that [from] started last, after checking it is a [cls]. */
fun <T : Activity> next(from: Activity, cls: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    assertNotNull("${from.javaClass.simpleName} started nothing", intent)
    assertEquals(cls.name, intent.component!!.className)
    return Robolectric.buildActivity(cls, intent).setup().get()
}

fun <T : Activity> launch(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get()

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/** Taps the menu tile that holds the icon [icon]. */
fun Activity.tapTileOf(icon: Int) = (findViewById<View>(icon).parent as View).performClick()

fun Activity.textOf(id: Int) = findViewById<TextView>(id).text.toString()

/** The dialog fragment that the activity shows under the tag "tag" (every screen uses it), once it shows. */
fun AppCompatActivity.waitForDialog(): DialogFragment {
    var dialog: DialogFragment? = null
    idleUntil {
        dialog = supportFragmentManager.findFragmentByTag("tag") as DialogFragment?
        dialog?.view != null
    }
    return dialog!!
}

fun DialogFragment.message() = requireView().findViewById<TextView>(R.id.validation_dialog_message).text.toString()

fun DialogFragment.ok() {
    requireView().findViewById<View>(R.id.dialog_validation_close).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The screen shows the session-expired reply; its OK clears the session flag and opens SignUp. */
fun AppCompatActivity.assertSessionEndsAtSignUp(): SignUp {
    val dialog = waitForDialog()
    assertEquals("Your session has expired. Please sign in again.", dialog.message())
    dialog.ok()
    assertFalse(getSharedPreferences("PREFERENCE_EMP", Activity.MODE_PRIVATE).getBoolean("session", true))
    return next(this, SignUp::class.java)
}

/** Signs a driver in as a user does: launcher, SignUp, the OTP the server sent, then Dashboard. */
fun signIn(driverId: String, mobile: String): Dashboard {
    val splash = launch(SplashActivity::class.java)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    val signUp = next(splash, SignUp::class.java)
    signUp.type(R.id.staff_id, driverId)
    signUp.type(R.id.staff_mobile, mobile)
    signUp.click(R.id.btnCreateAccount)
    idleUntil { shadowOf(signUp).peekNextStartedActivity() != null }
    val verification = next(signUp, VerificationPhone::class.java)
    val otp = signUp.getSharedPreferences("PREFERENCE_EMP", Activity.MODE_PRIVATE).getString("otpNo", "")!!
    verification.type(R.id.otp_password, otp)
    verification.click(R.id.btn_re_sent)
    idleUntil { shadowOf(verification).peekNextStartedActivity() != null }
    return next(verification, Dashboard::class.java)
}
