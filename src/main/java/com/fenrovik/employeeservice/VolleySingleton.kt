/*
 * Application subclass that, in onCreate, stores itself in the static instance and initializes
 * VolleyService with itself. Callers reach it through getInstance and add requests with
 * addToRequestQueue. That method tags each request with the class's simple name and hands it to a
 * queue that is built on first use and then reused.
 */
package com.fenrovik.employeeservice

import android.app.Application
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class VolleySingleton : Application() {

    private var requestQueue: RequestQueue? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        VolleyService.initialize(this)

    }



    /**
     * This builds its own queue, separate from VolleyService.requestQueue.
     */
    fun getRequestQueue(): RequestQueue {
        // applicationContext is key, it keeps you from leaking the
        // Activity or BroadcastReceiver if someone passes one in.
        return requestQueue ?: Volley.newRequestQueue(applicationContext).also { requestQueue = it }
    }

    fun <T> addToRequestQueue(req: Request<T>) {
        req.tag = TAG
        getRequestQueue()?.add(req)
    }


    companion object {

        private val TAG = VolleySingleton::class.java.simpleName

        @JvmField var instance: VolleySingleton? = null

        @Synchronized
        fun getInstance(): VolleySingleton? {
            return instance
        }


        private fun setInstance(instance: VolleySingleton?) {
            VolleySingleton.instance = instance
        }

    }

}
