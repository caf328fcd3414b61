/*
 * Shows the operations menu of the dashboard and sends each tapped tile to its own screen. Each of
 * the four click handlers shakes its own icon, vibrates through Utility, starts the target
 * activity with a slide-in/slide-out transition, and then finishes this activity so it does not
 * stay on the back stack. The toolbar's up arrow and the system back key both end in
 * onBackPressed, which returns to Dashboard in the same way.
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

class DashboardOperation : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dashboard_operation)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // setSupportActionBar has just installed the toolbar, so the bar is normally present; the
        // check keeps the non-null assertions below from throwing if it is not.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }

        // The up arrow goes through onBackPressed, so both ways back reach Dashboard with the same
        // animation.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        Utility.setSystemBarColor(this@DashboardOperation, R.color.colorPrimaryDark)
    }

    override fun onBackPressed() {
        // super.onBackPressed() already finishes this activity, so Dashboard is started explicitly
        // rather than depending on whatever lies below it on the back stack.
        super.onBackPressed()
        startActivity(
            Intent(this@DashboardOperation, Dashboard::class.java),
            ActivityOptions.makeCustomAnimation(
                this@DashboardOperation,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            ).toBundle()
        )
        finish()
    }

    /**
     * Takes the tapped View because that is the signature android:onClick handlers need; it opens
     * Accident.
     */
    fun accident(view: View) {
        val animShake = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
        findViewById<ImageView>(R.id.o_accident).startAnimation(animShake)
        Utility.vibratorOnClick(applicationContext)
        startActivity(
            Intent(this@DashboardOperation, Accident::class.java),
            ActivityOptions.makeCustomAnimation(
                this@DashboardOperation,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            ).toBundle()
        )
        // Finishing after startActivity removes this menu, so backing out of Accident will not
        // find it on the stack.
        finish()
    }

    /**
     * The breakdown tile opens ChooseLocationOnMap, not a form of its own, and shakes the
     * o_breakdown icon.
     */
    fun breakdown(view: View) {
        val animShake = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
        findViewById<ImageView>(R.id.o_breakdown).startAnimation(animShake)
        Utility.vibratorOnClick(applicationContext)
        startActivity(
            Intent(this@DashboardOperation, ChooseLocationOnMap::class.java),
            ActivityOptions.makeCustomAnimation(
                this@DashboardOperation,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            ).toBundle()
        )
        finish()
    }

    /**
     * Opens MaintanceOil with the same shake, vibration and transition as the other tiles.
     */
    fun maintance(view: View) {
        val animShake = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
        findViewById<ImageView>(R.id.o_maintance).startAnimation(animShake)
        Utility.vibratorOnClick(applicationContext)
        startActivity(
            Intent(this@DashboardOperation, MaintanceOil::class.java),
            ActivityOptions.makeCustomAnimation(
                this@DashboardOperation,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            ).toBundle()
        )
        finish()
    }

    /**
     * Opens DashboardFineEnquiry with the same shake, vibration and transition as the other tiles.
     */
    fun enquire(view: View) {
        val animShake = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
        findViewById<ImageView>(R.id.o_enquire).startAnimation(animShake)
        Utility.vibratorOnClick(applicationContext)
        startActivity(
            Intent(this@DashboardOperation, DashboardFineEnquiry::class.java),
            ActivityOptions.makeCustomAnimation(
                this@DashboardOperation,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            ).toBundle()
        )
        finish()
    }
}
