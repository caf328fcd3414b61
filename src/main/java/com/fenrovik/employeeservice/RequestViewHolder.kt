/*
 * Wraps one inflated row; RequestAdapter finds its title view on each bind.
 */
package com.fenrovik.employeeservice

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RequestViewHolder (val view: View) : RecyclerView.ViewHolder(view) {

}
