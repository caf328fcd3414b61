/*
 * Wraps one collection_design row so CollectionAdapter can reach its text views by id.
 */
package com.fenrovik.employeeservice

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CollectionAdapterViewHolder(val view: View): RecyclerView.ViewHolder(view)
{
}
