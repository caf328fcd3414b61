/*
 * Drives the performance and driver-survey screens through Robolectric against a BackendStub that
 * each test starts and @After stops. Tests sign in, tap dashboard tiles and follow each started
 * activity with next(). The survey helpers read RecyclerView children as rows and map each radio
 * question's title to its RadioButtons, so an answer is clicked by title prefix and option text.
 * Submitting through total_amt shows a prompt dialog while radio answers are missing, and
 * otherwise a thank-you dialog whose OK opens Dashboard. Further tests cover unreadable replies,
 * the locally stored answer list and the gauge's clamping.
 */
package com.fenrovik.employeeservice

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenrovik.employeeservice.stub.BackendStub
import com.fenrovik.employeeservice.stub.defaultDataFile
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Performance gated by the driver survey, the survey itself, and their rules. */
@RunWith(RobolectricTestRunner::class)
class PerformanceSurveyTest {

    private var backend = startBackend()

    @After
    fun stop() = backend.stop()

    /**
     * Returns only the children the RecyclerView has laid out, not the adapter's full item count,
     * and loaded() waits on these counts.
     */
    private fun DriverSurvey.rows(id: Int): List<View> {
        val list = findViewById<RecyclerView>(id)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Keys each row by its o_title text. associate keeps the later entry, so two rows with the
     * same title would leave only the last one.
     */
    private fun DriverSurvey.radioRows(): Map<String, List<RadioButton>> = rows(R.id.recycler_main_id).associate { row ->
        val rg = row.findViewById<RadioGroup>(R.id.rg)
        row.findViewById<TextView>(R.id.o_title).text.toString() to (0 until rg.childCount).map { rg.getChildAt(it) as RadioButton }
    }

    /**
     * Takes the first row whose title starts with question and its first button whose text equals
     * option. If either is missing, first() throws and the test fails.
     */
    private fun DriverSurvey.answer(question: String, option: String) =
        radioRows().entries.first { it.key.startsWith(question) }.value.first { it.text == option }.performClick()

    /** Opens the survey's lists once both have arrived. */
    private fun DriverSurvey.loaded(radio: Int, text: Int): DriverSurvey {
        // Polls until both lists have exactly the expected counts. For example, loaded(2, 1) waits
        // for two radio rows and one text row once a text question has been removed.
        idleUntil { rows(R.id.recycler_main_id).size == radio && rows(R.id.recycler_main_id_text).size == text }
        return this
    }

    private fun DriverSurvey.submitExpectingPrompt() {
        click(R.id.total_amt)
        // The prompt has to be dismissed before further answers can be clicked.
        assertEquals("Please answer this all questions", waitForDialog().message())
        waitForDialog().ok()
    }

    /** Submits and acknowledges the saved message; returns the Dashboard it opens. */
    private fun DriverSurvey.submitAndConfirm(): Dashboard {
        click(R.id.total_amt)
        // Waits until the latest dialog has an idDialogDescription view, which means the
        // submission reply has arrived.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.idDialogDescription) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Thank you, your survey has been submitted.", dialog.findViewById<TextView>(R.id.idDialogDescription).text.toString())
        dialog.findViewById<Button>(R.id.idMessageOkButton).performClick()
        return next(this, Dashboard::class.java)
    }

    @Test
    fun performanceAsksForTheSurveyThenShowsTheGaugeAndEndsAnExpiredSession() {
        val dashboard = signIn("D07112", "0552345678")
        dashboard.tapTileOf(R.id.dashboard_performance)
        val pending = next(dashboard, DashboardPerformance::class.java)
        // While the survey is unsubmitted, DashboardPerformance starts DriverSurvey itself, so the
        // test waits for that start before following it.
        idleUntil { shadowOf(pending).peekNextStartedActivity() != null }
        val survey = next(pending, DriverSurvey::class.java).loaded(2, 2)
        survey.answer("How satisfied", "Good")
        survey.answer("Did you receive", "Yes")
        val back = survey.submitAndConfirm()

        back.tapTileOf(R.id.dashboard_performance)
        val performance = next(back, DashboardPerformance::class.java)
        val gauge = performance.findViewById<Gauge>(R.id.gauge1)
        // The gauge reads 0 until the reply is applied. By the stated weights, 0.5 × 100 (trips
        // capped) plus 0.5 × 84 (4.2 of 5 as a percent) gives 92.
        idleUntil { gauge.value != 0f }
        // D07112: trips 520/500 (capped at 100 %) and rating 4.2/5, weighted 50/50.
        assertEquals(92f, gauge.value, 0.01f)

        // commit() writes synchronously, so the very next performance request carries a session
        // the backend does not recognise.
        performance.getSharedPreferences("PREFERENCE_EMP", Activity.MODE_PRIVATE).edit().putString("sessionID", "stale").commit()
        performance.onBackPressed()
        val again = next(performance, Dashboard::class.java)
        again.tapTileOf(R.id.dashboard_performance)
        val expired = next(again, DashboardPerformance::class.java)
        // Expected to end the session and land on SignUp, as it does on other screens.
        expired.assertSessionEndsAtSignUp()
    }

    @Test
    fun surveyListsQuestionsChecksAnswersSavesAndThenShowsItSubmitted() {
        val dashboard = signIn("D07112", "0552345678")
        dashboard.tapTileOf(R.id.dashboard_survey)
        val survey = next(dashboard, DriverSurvey::class.java).loaded(2, 2)
        assertEquals(listOf("Excellent", "Good", "Average", "Poor"), survey.radioRows()["How satisfied are you with your vehicle condition?"]!!.map { it.text })
        assertEquals(listOf("Yes", "No", "Not sure"), survey.radioRows()["Did you receive the safety training this quarter?"]!!.map { it.text })
        // Rebinding every row and laying them out again checks that reused row views keep the same
        // options, unduplicated and in order.
        survey.findViewById<RecyclerView>(R.id.recycler_main_id).apply { adapter!!.notifyDataSetChanged(); laidOut() }
        assertEquals(listOf("Yes", "No", "Not sure"), survey.radioRows()["Did you receive the safety training this quarter?"]!!.map { it.text })
        assertEquals(listOf("What would improve dispatch at your depot?", "Any issue with your accommodation?"),
            survey.rows(R.id.recycler_main_id_text).map { it.findViewById<TextView>(R.id.text_title).text.toString() })

        // Nothing has been answered yet, so submitting only prompts.
        survey.submitExpectingPrompt()
        survey.answer("How satisfied", "Poor")
        survey.answer("Did you receive", "Not sure")
        // A second answer to the same question replaces the first, so the saved record holds
        // "Excellent", not "Poor".
        survey.answer("How satisfied", "Excellent")
        val back = survey.submitAndConfirm()
        // The stub stores answers keyed by question id, and "11" and "12" belong to the two radio
        // questions.
        val saved = backend.driverRecord("D07112")!!.getJSONObject("surveyAnswers")
        assertEquals(listOf("Excellent", "Not sure"), listOf(saved.getString("11"), saved.getString("12")))

        back.tapTileOf(R.id.dashboard_survey)
        val done = next(back, DriverSurvey::class.java)
        // On a second visit the screen reports the survey as submitted and hides the submit
        // control.
        idleUntil { done.textOf(R.id.txtSignin) == "Driver survey already submitted" }
        assertEquals(View.GONE, done.findViewById<View>(R.id.total_amt).visibility)
    }

    @Test
    fun submitGateCountsTheRadioQuestionsWhateverTextQuestionsThereAre() {
        // D07112 with one text question less: 2 radio questions, 1 text question.
        val data = JSONObject(defaultDataFile().readText())
        val drivers = data.getJSONArray("drivers")
        val d = (0 until drivers.length()).map { drivers.getJSONObject(it) }.first { it.getString("driverId") == "D07112" }
        // Index 3 is the fourth survey entry. Removing it leaves the two radio questions and one
        // text question named above.
        d.getJSONArray("survey").remove(3)
        // The temp file is deleted when the JVM exits.
        val file = File.createTempFile("survey", ".json").apply { deleteOnExit(); writeText(data.toString()) }
        val port = backend.port
        // The replacement is started on the old port so the app's requests still reach it.
        backend.stop()
        backend = BackendStub(file).apply { start(port) }

        val dashboard = signIn("D07112", "0552345678")
        dashboard.tapTileOf(R.id.dashboard_survey)
        val survey = next(dashboard, DriverSurvey::class.java).loaded(2, 1)
        survey.answer("How satisfied", "Good")
        // With one of two radio questions answered, submit still prompts even though the only text
        // question is blank. The gate counts radio answers, not all questions.
        survey.submitExpectingPrompt()
        survey.answer("Did you receive", "Yes")
        survey.submitAndConfirm()
    }

    @Test
    fun anUnreadableReplyIsReported() {
        // All three endpoints answer with GATEWAY_PAGE instead of JSON.
        for (path in listOf("app/performance", "app/driversurvey2", "app/driversurvey/textType")) backend.replaced[path] = GATEWAY_PAGE
        signIn("D07112", "0552345678")
        // The first argument is the number of unreadable-reply reports expected. Performance makes
        // one request, and the survey makes two (its radio and text lists).
        assertEachReportsUnreadableReplies(1, { launch(DashboardPerformance::class.java) })
        assertEachReportsUnreadableReplies(2, { launch(DriverSurvey::class.java) })
    }

    @Test
    fun anAnswerIsReplacedOnlyAfterTheOldOneIsRemoved() {
        val context = RuntimeEnvironment.getApplication()
        fun stored() = context.getSharedPreferences(DriverSurvey.MyPREFERENCES, 0).getString("list", null)
        // addAnswer returns false when it appends. It returns true when the id is already stored,
        // and in that case it leaves the stored entry as it was.
        assertFalse(DriverSurvey.addAnswer("11", "Good", "", "", context))
        assertFalse(DriverSurvey.addAnswer("12", "Yes", "", "", context))
        // Returns true and stores nothing: "11" keeps "Good" until it is removed.
        assertTrue(DriverSurvey.addAnswer("11", "Poor", "", "", context))
        assertEquals("""[{"id":"11","name":"Good","Description":"","price":""},{"id":"12","name":"Yes","Description":"","price":""}]""", stored())
        DriverSurvey.removeAnswer("11", context)
        // After removal the id is accepted again and appended at the end, after "12".
        assertFalse(DriverSurvey.addAnswer("11", "Poor", "", "", context))
        assertEquals("""[{"id":"12","name":"Yes","Description":"","price":""},{"id":"11","name":"Poor","Description":"","price":""}]""", stored())
        DriverSurvey.removeAnswer("12", context)
        DriverSurvey.removeAnswer("11", context)
        // Removing the last entry leaves no "list" value at all, rather than an empty array.
        assertEquals(null, stored())
    }

    @Test
    fun gaugeValueStaysOnItsDial() {
        val gauge = Gauge(RuntimeEnvironment.getApplication())
        assertEquals(0f, gauge.value)
        // Values inside 0..100 are kept as given. 140 is clamped to 100 and -3 to 0.
        gauge.moveToValue(92.5f)
        assertEquals(92.5f, gauge.value)
        gauge.moveToValue(140f)
        assertEquals(100f, gauge.value)
        gauge.moveToValue(-3f)
        assertEquals(0f, gauge.value)
    }
}
