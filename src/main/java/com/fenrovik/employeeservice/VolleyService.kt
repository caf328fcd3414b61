package com.fenrovik.employeeservice

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

object VolleyService {

    private lateinit var context: Context
    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * initialize() must run before first access, or reading the lateinit context throws.
     */
    val requestQueue: RequestQueue by lazy {
        // applicationContext is key, it keeps you from leaking the
        // Activity or BroadcastReceiver if someone passes one in.
         Volley.newRequestQueue(context)
    }

}
