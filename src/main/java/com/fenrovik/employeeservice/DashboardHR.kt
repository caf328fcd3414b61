/*
 * Human-resources menu screen with four handlers that each take the tapped View. Each handler
 * shakes a fixed icon, vibrates, opens its target screen with a left slide and finishes this one.
 * Back, from the toolbar arrow or the system key, returns to Dashboard the same way. sick builds
 * its animation bundle with ActivityOptionsCompat while the others use ActivityOptions, and the
 * slide is the same in both. Nothing is stored between calls.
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
import androidx.core.app.ActivityOptionsCompat

class DashboardHR : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dashboard_hr)

        // title & back-button
        setSupportActionBar(findViewById(R.id.toolbar))
        if (supportActionBar != null) {
            this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        // Sends the toolbar arrow through onBackPressed, so both exits end at Dashboard.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        Utility.setSystemBarColor(this, R.color.colorPrimaryDark);


    }

    /**
     * Default back handling finishes this screen, then Dashboard is started explicitly with a left
     * slide, so it appears even if it is not beneath this one.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(
            Intent(this, Dashboard::class.java),
            ActivityOptions.makeCustomAnimation(
                this,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            ).toBundle()
        )
        finish()
    }

    fun sick(view: View) {
        val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
        // The icon to shake is looked up by id rather than taken from the view parameter, which
        // every handler here ignores.
        findViewById<ImageView>(R.id.hr_sick).startAnimation(animation)
        Utility.vibratorOnClick(applicationContext)

        // ActivityOptionsCompat gives the same slide bundle as the ActivityOptions calls in the
        // other handlers.
        startActivity(
            Intent(this, Sick::class.java),
            ActivityOptionsCompat.makeCustomAnimation(
                this,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            ).toBundle()
        )
        // Finishing after the start removes this menu, so it is not left under the opened screen;
        // letter, documents and paySlip follow the same order.
        finish()
    }

    fun letter(view: View) {

        val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
        findViewById<ImageView>(R.id.hr_letter).startAnimation(animation)
        Utility.vibratorOnClick(applicationContext)

        startActivity(
            Intent(this, Letter::class.java),
            ActivityOptions.makeCustomAnimation(
                this,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            ).toBundle()
        )
        finish()
    }

    fun documents(view: View) {
        val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
        // Shakes the dashboard_document icon and then opens Document.
        findViewById<ImageView>(R.id.dashboard_document).startAnimation(animation)
        Utility.vibratorOnClick(applicationContext)

        startActivity(
            Intent(this, Document::class.java),
            ActivityOptions.makeCustomAnimation(
                this,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            ).toBundle()
        )
        finish()
    }

    /**
     * Same steps, using hr_payslip and PaySlip.
     */
    fun paySlip(view: View) {

        val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
        findViewById<ImageView>(R.id.hr_payslip).startAnimation(animation)
        Utility.vibratorOnClick(applicationContext)

        startActivity(
            Intent(this, PaySlip::class.java),
            ActivityOptions.makeCustomAnimation(
                this,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            ).toBundle()
        )
        finish()
    }
}
