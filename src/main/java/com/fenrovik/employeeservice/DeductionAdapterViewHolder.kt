/*
 * Holds one inflated payslip row so DeductionAdapter can find its TextViews.
 */
package com.fenrovik.employeeservice

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class DeductionAdapterViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
}
