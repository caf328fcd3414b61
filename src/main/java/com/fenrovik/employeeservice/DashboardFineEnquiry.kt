/*
 * Menu screen for fine enquiries with three handlers that each take the tapped View. Each handler
 * shakes its own icon, vibrates, opens its fine screen with a left slide and finishes this one.
 * Back, from the toolbar arrow or the system key, opens DashboardOperation the same way. No state
 * is kept between calls.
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

class DashboardFineEnquiry : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dashboard_operation_fine_enquiry)

        // title & back-button
        setSupportActionBar(findViewById(R.id.toolbar))
        if (supportActionBar != null) {
            this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        // The toolbar arrow shares onBackPressed, so both exits reach DashboardOperation.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)

    }

    /**
     * After default back handling finishes this screen, DashboardOperation is started explicitly,
     * so it appears even if it is not beneath this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(
            Intent(this, DashboardOperation::class.java),
            ActivityOptions.makeCustomAnimation(
                this,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            ).toBundle()
        )
        finish()
    }


    fun fineTraffic(view: View) {
        // The shake runs on the o_traffic icon whatever View was tapped, since the parameter is
        // not used.
        val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
        findViewById<ImageView>(R.id.o_traffic).startAnimation(animation)
        Utility.vibratorOnClick(applicationContext)

        startActivity(
            Intent(this, FineTraffic::class.java),
            ActivityOptions.makeCustomAnimation(
                this,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            ).toBundle()
        )
        // Calling finish() keeps this menu from staying under FineTraffic; fineITC and
        // fineInternal use the same order.
        finish()
    }

    /**
     * Same sequence as fineTraffic, but it shakes o_itc and opens FineITC.
     */
    fun fineITC(view: View) {
        val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
        findViewById<ImageView>(R.id.o_itc).startAnimation(animation)
        Utility.vibratorOnClick(applicationContext)

        startActivity(
            Intent(this, FineITC::class.java),
            ActivityOptions.makeCustomAnimation(
                this,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            ).toBundle()
        )
        finish()
    }

    /**
     * Same sequence again, with o_internal and FineInternal.
     */
    fun fineInternal(view: View){
        val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
        findViewById<ImageView>(R.id.o_internal).startAnimation(animation)
        Utility.vibratorOnClick(applicationContext)

        startActivity(
            Intent(this, FineInternal::class.java),
            ActivityOptions.makeCustomAnimation(
                this,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            ).toBundle()
        )
        finish()
    }
}
