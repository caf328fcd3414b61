/*
 * Holds a row view so the adapter can find its text views.
 */
package com.fenrovik.employeeservice

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class AnnualTermsViewHolder(val view: View) : RecyclerView.ViewHolder(view)
