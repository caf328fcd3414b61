/*
 * Shows one survey question per list row and turns that question's answer options, parsed from a
 * JSON array string, into radio buttons built at bind time. Clicking a button stores its display
 * text as the answer for the question's serial through DriverSurvey. Before storing, it removes
 * the answer already stored, but only when a click in this row has already happened during the
 * current bind.
 */
package com.fenrovik.employeeservice

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.driver_design.view.*

import org.json.JSONArray

class Driver(private val online_data: ArrayList<DriverSurvey.Question>) : RecyclerView.Adapter<DriverSurveyViewHolder>() {

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DriverSurveyViewHolder {


        // Inflating with attachToRoot false lets RecyclerView attach the row itself, while the
        // parent still supplies the layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.driver_design, parent, false)
        return DriverSurveyViewHolder(view)

    }

    override fun getItemCount(): Int {
        return online_data.size

    }

    override fun onBindViewHolder(holder: DriverSurveyViewHolder, position: Int) {
        val data = online_data[position]
        holder.view.o_serial.text = data.serial
        holder.view.o_title.text = data.questionName
        holder.view.o_amount.text = data.questionName
        holder.view.o_slotNumber.text = data.slotNumber
        holder.view.o_questionType.text = data.questionType
        // Created anew on each bind and shared by every radio button of this row, so the first
        // click on any of them is the one that skips removal.
        var status = true
        // ansArray must hold a JSON array of objects, each with a screenDisplayField string, or
        // org.json throws here or in getString.
        val arrayData2 = JSONArray(data.ansArray)
        // A recycled row still holds the buttons of the question it showed before.
        holder.view.rg.removeAllViews()
        for (i in 0 until arrayData2.length()) {
            val objectAnswers = arrayData2.getJSONObject(i)
            val rb = RadioButton(holder.view.context)
            rb.text = objectAnswers.getString("screenDisplayField")
            holder.view.rg.addView(rb)
            rb.setOnClickListener {
                // The first click only records an answer; later clicks drop the previously stored one first
                if (status) {
                    status = false
                } else {
                    DriverSurvey.removeAnswer(data.serial, holder.view.context)
                }
                DriverSurvey.addAnswer(
                    data.serial,
                    objectAnswers.getString("screenDisplayField"),
                    "",
                    "",
                    holder.view.context
                )


            }

        }


    }


}
