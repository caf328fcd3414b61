/*
 * Posts a delayed task on the main looper that starts SignUp with a fade and then finishes the
 * splash, so pressing back on SignUp does not bring the splash back.
 */
package com.fenrovik.employeeservice

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat

/**
 * Launcher: shows the splash layout for a moment, then opens SignUp and finishes.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash)
        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)

        // The delay is 1500 ms; AppStart idles the main looper for two seconds to get past it.
        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(
                Intent(this, SignUp::class.java),
                ActivityOptionsCompat.makeCustomAnimation(this, android.R.anim.fade_in, android.R.anim.fade_out).toBundle()
            )
            finish()
        }, 1500)
    }
}
