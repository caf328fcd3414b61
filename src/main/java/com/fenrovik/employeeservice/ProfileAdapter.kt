/*
 * Binds each Profile.ProfileList in the list it is given to a row inflated from profile_design,
 * putting the field name and value into two text views; the item count follows the list's current
 * size.
 */
package com.fenrovik.employeeservice

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class ProfileAdapter(private val online_data: ArrayList<Profile.ProfileList>)
    : RecyclerView.Adapter<ProfileViewHolder>(){


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : ProfileViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.profile_design, parent, false)
        return ProfileViewHolder(inflatedView)
    }

    override fun getItemCount() : Int {
        return online_data.size
    }
    override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
        val profileList : Profile.ProfileList  = online_data[position]
        // Rows keep no other state, so rebinding just overwrites both texts.
        holder.view.findViewById<TextView>(R.id.o_fieldName).text = profileList.fieldName
        holder.view.findViewById<TextView>(R.id.o_value).text = profileList.value

    }



}
