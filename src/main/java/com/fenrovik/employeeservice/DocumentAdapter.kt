/*
 * Binds each DocData row to a doc_design item view and, when the row is tapped, opens that
 * document in a Custom Tab. It shares its row list with Document, so getItemCount follows that
 * list's size as it changes. The document URL is Utility.MY_DOC_VIEW plus the stored driverId, the
 * row's documentType and the session ID, which are the same preference values the activity uses.
 */
package com.fenrovik.employeeservice

import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.doc_design.view.*

internal class DocumentAdapter(private val online_data: ArrayList<Document.DocData>, applicationContext: Context) : RecyclerView.Adapter<DocumentViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.doc_design, parent, false)
        return DocumentViewHolder(view)
    }

    override fun getItemCount(): Int {
        return online_data.size
    }

    // Of the row's fields, only employeeName, documentName and documentType are read. The first
    // two are shown as text and the third goes into the URL.
    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        val document = online_data[position]

        holder.view.d1.text = "" + document.employeeName
        holder.view.d2.text = "" + document.documentName

        holder.view.d3.setOnClickListener({
            Toast.makeText(holder.view.context, "Please wait...", Toast.LENGTH_LONG).show()
            // Preferences are read when the tap happens, so a session ID saved after the list
            // loaded is still used.
            val pref: SharedPreferences = holder.view.context.getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)

            chromeTab(holder.view.context, Utility.MY_DOC_VIEW + pref.getString("driverId", "") + "&documentType=" + document.documentType + "&SID=" + pref.getString("sessionID", ""))
        })

    }

    // Binds to the browser's Custom Tabs service and launches the URL within the same call,
    // without waiting for the connection callback.
    private fun chromeTab(context: Context, url: String) {

        var mClient : CustomTabsClient? = null
        var mCustomTabsSession: CustomTabsSession? = null
        CustomTabsClient.bindCustomTabsService(context, Document.CUSTOM_TAB_PACKAGE_NAME, object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(componentName: ComponentName, customTabsClient: CustomTabsClient) {
                mClient = customTabsClient
                mClient!!.warmup(0L)
                mCustomTabsSession = mClient!!.newSession(null)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                mClient = null
            }
        })
        // The tab's toolbar uses the app's colorPrimary, and setShowTitle shows the page title as
        // well as the URL.
        val toolbarColor = ContextCompat.getColor(context, R.color.colorPrimary)
        val customTabsIntent = CustomTabsIntent.Builder(mCustomTabsSession).setToolbarColor(toolbarColor).setShowTitle(true).build()
        customTabsIntent.launchUrl(context, Uri.parse(url))


    }
}
