/*
 * Holds a row's inflated view so the adapter can reach its child views.
 */
package com.fenrovik.employeeservice

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class DocumentViewHolder(val view: View) : RecyclerView.ViewHolder(view)
