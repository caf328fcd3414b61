/*
 * Each public handler takes a View, the signature an android:onClick attribute needs, and passes
 * open the id of its own tile icon and the screen class to start. The view argument goes unused
 * because open finds the icon by id.
 */
package com.fenrovik.employeeservice

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * Main menu, the screen every section returns to. Each handler shakes its own icon, vibrates, then
 * opens its screen with a left slide and finishes itself, as DashboardHR does.
 */
class Dashboard : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dashboard)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)
    }

    fun hr(view: View) = open(R.id.dashboard_hr, DashboardHR::class.java)

    fun accounts(view: View) = open(R.id.dashboard_accounts, DashboardAccounts::class.java)

    fun operation(view: View) = open(R.id.dashboard_operation, DashboardOperation::class.java)

    fun performance(view: View) = open(R.id.dashboard_performance, DashboardPerformance::class.java)

    fun profile(view: View) = open(R.id.dashboard_profile, Profile::class.java)

    fun survey(view: View) = open(R.id.dashboard_survey, DriverSurvey::class.java)

    fun complaint(view: View) = open(R.id.dashboard_complaint, Complaint::class.java)

    fun calendar(view: View) = open(R.id.dashboard_calendar, Calendar1::class.java)

    /**
     * icon must be the id of an ImageView in the dashboard layout; otherwise findViewById returns
     * null and startAnimation throws.
     */
    private fun open(icon: Int, screen: Class<*>) {
        val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
        findViewById<ImageView>(icon).startAnimation(animation)
        Utility.vibratorOnClick(applicationContext)

        startActivity(
            Intent(this, screen),
            ActivityOptions.makeCustomAnimation(
                this,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            ).toBundle()
        )
        // Finishing removes the dashboard from the stack, so screens come back to it by starting
        // it again rather than by going back.
        finish()
    }
}
