/*
 * Holds one inflated row view, which SickAdapter searches on binding.
 */
package com.fenrovik.employeeservice

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SickViewHolder(val view: View) : RecyclerView.ViewHolder(view)
