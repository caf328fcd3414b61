package com.fenrovik.employeeservice

import android.app.Activity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Every Dashboard tile opens its screen, and back from that screen comes to Dashboard again. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {

    private val backend = startBackend()

    @After
    fun stop() = backend.stop()

    @Test
    fun eachTileOpensItsScreenAndBackReturns() {
        var dashboard = signIn("D06707", "0501234567")
        for ((icon, screen) in listOf<Pair<Int, Class<out Activity>>>(
            R.id.dashboard_hr to DashboardHR::class.java,
            R.id.dashboard_accounts to DashboardAccounts::class.java,
            R.id.dashboard_operation to DashboardOperation::class.java,
            R.id.dashboard_performance to DashboardPerformance::class.java,
            R.id.dashboard_profile to Profile::class.java,
            R.id.dashboard_survey to DriverSurvey::class.java,
            R.id.dashboard_complaint to Complaint::class.java,
            R.id.dashboard_calendar to Calendar1::class.java)) {
            // The tile is the icon's parent, which carries the onClick handler.
            dashboard.tapTileOf(icon)
            val opened = next(dashboard, screen)
            opened.onBackPressed()
            dashboard = next(opened, Dashboard::class.java)
        }
    }
}
