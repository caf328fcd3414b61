/*
 * Runs a driver survey screen that fetches two question lists by POST, keeps the driver's chosen
 * answers as a JSON array under the "list" key of the MyPrefs preferences, and posts them back on
 * submit. onCreate clears that stored list, and then both fetches fill their RecyclerViews. The
 * companion's addAnswer and removeAnswer add or drop entries by id, and the submit button reads
 * the list. Submission goes ahead only when the stored answer count equals the number of questions
 * in the first fetch, which is held in the top-level countOfQuestion. The server's reply picks one
 * of three message dialogs, and a reply whose messageCode is "0" clears the task and opens
 * Dashboard.
 */
package com.fenrovik.employeeservice

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.AuthFailureError
import com.android.volley.Request.Method.POST
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import kotlinx.android.synthetic.main.driver.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Set from the length of the first survey response and compared with countOfAnswers before
 * submitting. It is top-level, so it keeps the last fetched value across activity instances until
 * the next response arrives.
 */
var countOfQuestion: Int=0
/**
 * Reset to 0 in onCreate and set by the submit handler to the number of stored answers.
 */
var countOfAnswers: Int=0
var numberOfLines: Int=0
/**
 * Process-wide lists that onCreate empties on every start of this screen.
 */
val arrayQ = ArrayList<String>()
val arrayA = ArrayList<String>()

class DriverSurvey : AppCompatActivity() {
    // One row of the first survey response. ansArray holds the row's optionList JSON array turned
    // back into a string. Every field is read with getString or getJSONArray, so a row missing any
    // key is skipped.
    data class Question(
        val serial: String,
        val questionName: String,
        val answer:String,
        val ansArray: String,
        val questionType: String,
        val slotNumber: String
    )

    // One row of the text-type response, built from the same keys as Question except answer and
    // optionList.
    data class DriverTextType(
        val serial: String,
        val questionName: String,
        val slotNumber: String,
        val questionType: String
    )

    // Cleared before each fetch, filled by sendArrayRequest and handed to a Driver adapter.
    val online_data = ArrayList<Question>()
    val online_data_textType = ArrayList<DriverTextType>()

    companion object{
        private const val TAG = "MainActivity"
        /**
         * Assigned in onCreate and again at the start of removeAnswer and addAnswer.
         * storeAnswerCount and the submit handler use whatever value was assigned last.
         */
        var sharedPrefs: SharedPreferences? =null
        /**
         * Counts successful adds in addAnswer since the process started, beginning at 1.
         */
        var num=1
        var editor: SharedPreferences.Editor? =null
        /**
         * Preference file that holds the "list" of answers and the "total_cart" count.
         */
        const val MyPREFERENCES = "MyPrefs"
        const val RemoveFav = "RemoveFav"

        /**
         * Rewrites "list" without any entry whose "id" equals questionId. If the stored list is missing
         * or cannot be parsed, nothing is copied, so the key ends up removed.
         */
        fun removeAnswer(questionId: String, context: Context) {
            sharedPrefs = context.getSharedPreferences(DriverSurvey.MyPREFERENCES, Context.MODE_PRIVATE)
            val editor = sharedPrefs!!.edit()
            val keptAnswers = JSONArray()
            val list = sharedPrefs!!.getString("list", null);
            try {
                val storedAnswers = JSONArray(list)
                // Example: a stored list [{"id":"1"},{"id":"2"}] with questionId "1" writes back
                // [{"id":"2"}]. Every entry with a matching id is skipped, so duplicate ids are
                // all dropped.
                for (i in 0 until storedAnswers.length()) {
                    if (storedAnswers.getJSONObject(i).getString("id") == questionId) {
                    } else {
                        keptAnswers.put(storedAnswers.get(i))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // An empty result removes the key instead of storing "[]". This keeps
            // `contains("list")` in addAnswer false until the next add.
            if (keptAnswers.length()==0){
                editor.remove("list")
                editor.commit()
            }else {
                editor.putString("list",keptAnswers.toString())
                editor.commit()
            }
        }

        /**
         * Adds an answer keyed by `id` to the stored "list". It returns true and writes nothing
         * if that id is already stored, so a second answer never replaces the first. It returns
         * false after appending.
         */
        fun addAnswer(id: String, name: String,description: String,price: String,  context: Context):Boolean
        {
            sharedPrefs = context.getSharedPreferences(DriverSurvey.MyPREFERENCES, Context.MODE_PRIVATE)
            val editor = sharedPrefs!!.edit()

            try {
                // If the list is absent or cannot be read as a JSON array, the empty catch below
                // swallows the error and the duplicate scan is skipped.
                val list = sharedPrefs!!.getString("list", null);
                val jsonObject = JSONArray(list)
                var extraAdd = false
                val count = jsonObject.length()
                for (i in 0 until count) {
                    if (jsonObject.getJSONObject(i).getString("id") == id) {
                        extraAdd=true
                        return extraAdd
                    }
                }

            } catch (e: Exception) {
            }
            // Each value is concatenated onto "" so that it is stored as a string. The submit
            // handler reads back only "id" and "name".
            val obj = JSONObject()
            try{
                obj.put("id", ""+id)
                obj.put("name", ""+name)
                obj.put("Description", ""+description)
                obj.put("price", ""+price)
            }catch (e: Exception) {
                e.printStackTrace()
            }
            // An existing key is appended to, and otherwise a one-element array is written.
            // Example: a stored [{"id":"3",…}] plus id "5" becomes a two-entry array in insertion
            // order.
            if (sharedPrefs!!.contains("list")) {
                val list = sharedPrefs!!.getString("list", null);
                try {
                    val jArray = JSONArray(list)
                    jArray.put(obj)
                    editor.putString("list", jArray.toString())
                    editor.commit()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                val jsonArray = JSONArray()
                jsonArray.put(obj)
                editor.putString("list", jsonArray.toString())
                editor.commit()
            }
            num+=1
            return false
        }

        /**
         * Stores the number of saved answers, as a string, under "total_cart". It needs
         * sharedPrefs and the companion editor to be set already, and any failure is swallowed by
         * the empty catch.
         */
        fun storeAnswerCount() {
            try {
                val list = sharedPrefs!!.getString("list", null);
                val array= JSONArray(list)
                editor!!.putString("total_cart", array.length().toString())
                editor!!.commit()
            } catch (e: Exception) {
            }
        }
    }
    /**
     * Inside instance members this property shadows the companion's editor. onCreate assigns this
     * one, while storeAnswerCount reads the companion's.
     */
    var editor: SharedPreferences.Editor? = null
    // Inside instance members this shadows the companion's num.
    var num = 1
    // After initializeViews this refers to the text-type RecyclerView.
    internal lateinit var rv: RecyclerView
    internal lateinit var adapter: Driver

    // Has the same value as the companion constant. onCreate reads this one.
    val MyPREFERENCES = "MyPrefs"
    val RemoveFav = "RemoveFav"
    private val TAG = "MainActivity"
    private var ascending=true

    override fun onCreate(savedInstanceState: Bundle?) {
         
        super.onCreate(savedInstanceState)
        setContentView(R.layout.driver)
        setSupportActionBar(findViewById(R.id.toolbar))
        // This assigns the companion's sharedPrefs, because the activity has no property of that
        // name, so the companion helpers and the submit handler read the same object.
        sharedPrefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE)
        editor = sharedPrefs!!.edit()
        // Drops answers left over from an earlier visit, so the count compared on submit starts
        // from none for this screen.
        editor!!.remove("list")
        editor!!.commit()
        if (supportActionBar!=null){
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()

        }

        // Top-level state outlives the activity, so it is reset here as well.
        arrayQ.clear()
        arrayA.clear()
        countOfAnswers = 0
        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)

        initializeViews()

        // Both requests are queued at once, and their responses can arrive in either order.
        // countOfQuestion keeps its previous value until the first response arrives.
        sendArrayRequest()
        sendTextTypeArrayRequest()
        // Refresh restarts this activity as a new task. That runs onCreate again, which clears the
        // stored answers and fetches both lists anew.
        swip_to_refresh.setOnRefreshListener {
            // The spinner stops at once, because the reload happens in the new activity.
            swip_to_refresh.isRefreshing = false
            val refreshIntent = Intent(this, DriverSurvey::class.java)
            val options = ActivityOptionsCompat.makeCustomAnimation(
                    this, android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right).toBundle()
            refreshIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(refreshIntent,options)

        }
        total_amt.setOnClickListener {

            var que=""
            var ans=""
            try {
                // If the list is missing or unreadable, control jumps to the empty catch, leaving
                // que, ans and countOfAnswers as they were.
                var list = sharedPrefs!!.getString("list", null);
                val array= JSONArray(list)
                editor!!.putString("total_cart", array.length().toString())
                editor!!.commit()
                Log.d("0101",""+array.toString())
                Log.d("0101",""+array.length())
                countOfAnswers=array.length()
                // Example: [{"id":"3","name":"Yes"},{"id":"5","name":"No"}] gives que "3,5," and
                // ans "Yes,No,". dropLast(1) later removes the trailing comma.
                for (i in 0 until array.length()) {

                    que+=array.getJSONObject(i).getString("id")+","
                    ans+=array.getJSONObject(i).getString("name")+","

                }
            } catch (e: Exception) {
            }
            Log.d("0101",""+que)
            Log.d("0101",""+ans)
            Log.d("0101","Please fill the form"+countOfQuestion+" : "+countOfAnswers)
            // Requires one stored answer per question of the first fetch. The text-type questions
            // are not part of countOfQuestion.
            if (countOfQuestion==countOfAnswers) {
                Log.d("0101",""+"Please fill the form")
                val sharedPreferences = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
                // This log line masks the session id with ***, while the request below carries the
                // real value.
                Log.d("debu", Utility.API_SURVEY_SAVE
                        +sharedPreferences.getString("driverId", "")!!+"&SID=***"
                        +"&question="
                        +que.dropLast(1)+"&answer="
                        + ans.dropLast(1)
                )

                // Every value travels in the query string. The question and answer lists are
                // URL-encoded, so "3,5" is sent as "3%2C5".
                val saveRequest = object : StringRequest(POST, Utility.API_SURVEY_SAVE
                        + sharedPreferences.getString("driverId", "")!!+"&SID="
                        + sharedPreferences.getString("sessionID", "")!!+"&question="
                        + URLEncoder.encode(que.dropLast(1), "UTF-8")+"&answer="
                        + URLEncoder.encode(ans.dropLast(1), "UTF-8"),
                        Response.Listener<String> { response ->
                            Log.d("debu", response)
                            try {
                                // The check uses contains, not equality, so any reply that holds
                                // "[]" anywhere takes this branch and shows message code 5.
                                if (response.contains("[]"))
                                {
                                    try {
                                        val bundle = Bundle()
                                        bundle.putString("display_message_code", "5")
                                        bundle.putString("display_message", "No Records " )
                                        val dialog = ValidationInfoDialogCommon.newInstance()
                                        dialog.arguments = bundle
                                        dialog.show(this@DriverSurvey.getSupportFragmentManager(), "tag")

                                    } catch (e: Exception) {

                                        // Used when the dialog cannot be shown, and carries the
                                        // same text.
                                        Toast.makeText(applicationContext,"" + "No Records", Toast.LENGTH_LONG).show()
                                    }

                                }
                                else if (response.contains("serviceStatus")) {


                                    // This branch expects a JSON array whose first object has
                                    // "code" and "message".
                                    val details = JSONArray(response)
                                    val json = details.getJSONObject(0)


                                    try {
                                        val bundle = Bundle()
                                        bundle.putString("display_message_code", "" + json.getString("code"))
                                        bundle.putString("display_message", "" + json.getString("message"))
                                        val dialog = ValidationInfoDialogCommon.newInstance()
                                        dialog.arguments = bundle
                                        dialog.show(this@DriverSurvey.getSupportFragmentManager(), "tag")

                                    } catch (e: Exception) {

                                        Log.d("0101", "" + "d1" + e.message)
                                        // getString can throw again here. A JSONException raised
                                        // from this catch reaches the outer JSONException catch
                                        // and is shown as a Toast.
                                        Toast.makeText(applicationContext,"" + "*"+ json.getString("message"), Toast.LENGTH_LONG).show()

                                    }

                                } else {

                                    try {
                                        // Any other reply is read as a single object with
                                        // "message" and "messageCode". If it is not valid JSON,
                                        // the empty catch at the end discards it without any
                                        // message.
                                        val json = JSONObject(response)

                                        try {
                                            val builder = AlertDialog.Builder(this)
                                            //this is set the view from XML inside AlertDialog
                                            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                                            val alertLayout = inflater.inflate(R.layout.dialog_show_message, null)
                                            builder.setView(alertLayout)
                                            val dialog = builder.create()


                                            alertLayout.findViewById<TextView>(R.id.idDialogTitle).text="Message"
                                            alertLayout.findViewById<TextView>(R.id.idDialogDescription).text=""+json.getString("message")

                                            alertLayout.findViewById<Button>(R.id.idMessageOkButton).setOnClickListener {
                                                dialog.dismiss()
                                                // A messageCode of "0" counts as success. After OK
                                                // is tapped, the task is cleared and Dashboard
                                                // opens, so back does not return to the survey.
                                                if (json.getString("messageCode")=="0"){

                                                    try {
                                                        val intent = Intent(this.applicationContext, Dashboard::class.java)

                                                        val options = ActivityOptionsCompat.makeCustomAnimation(
                                                                this.applicationContext, android.R.anim.slide_in_left,
                                                                android.R.anim.slide_out_right
                                                        ).toBundle()
                                                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                                        startActivity(intent, options)
                                                    }catch (e:java.lang.Exception)
                                                    {

                                                    }
                                                }


                                            }

                                            dialog.show()
                                        }catch (e: java.lang.Exception) {

                                            // Fallback for when the custom dialog fails. A Toast
                                            // shows the message, and a messageCode of "0"
                                            // navigates right away instead of waiting for a tap.
                                            Log.d("0101","" + e.message)
                                            Toast.makeText(this.applicationContext,""+json.getString("message"), Toast.LENGTH_LONG).show()
                                            if (json.getString("messageCode")=="0"){
                                                val intent = Intent(this.applicationContext, Dashboard::class.java)

                                                val options = ActivityOptionsCompat.makeCustomAnimation(
                                                        this.applicationContext, android.R.anim.slide_in_left,
                                                        android.R.anim.slide_out_right
                                                ).toBundle()
                                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                                startActivity(intent, options)
                                            }
                                        }




                                    } catch (e: Exception) {
                                    }
                                }
                            } catch (e: JSONException) {
                                Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                            }
                        },
                        Response.ErrorListener { Toast.makeText(applicationContext, it.message.toString(), Toast.LENGTH_LONG).show() }) {

                    // Returns an empty map, so the POST body carries no form fields and all data
                    // rides in the URL.
                    @Throws(AuthFailureError::class)
                    override fun getParams(): Map<String, String>? {
                        val params = HashMap<String, String>()
                        return params
                    }
                }

                // The safe call means the request is sent only when getInstance returns a non-null
                // queue holder.
                VolleySingleton.getInstance()?.addToRequestQueue(saveRequest);

            }else{
                // Shown when the counts differ. The callback does nothing, so the user stays on
                // the form.
                try {
                    val bundle = Bundle()
                    bundle.putString("display_message", "Please answer this all questions")
                    val dialog = ValidationInfoDialog.newInstance()
                    dialog.arguments = bundle
                    dialog.setCallback(object : ValidationInfoDialog.Callback {
                        override fun onActionClick(name: String) {

                        }
                    })

                    dialog.show(this@DriverSurvey.getSupportFragmentManager(), "tag")

                } catch (e: Exception) {
                    Toast.makeText(applicationContext,"Please answer this all questions", Toast.LENGTH_LONG).show()
                }

            }

        }


    }

    // Gives both lists a vertical LinearLayoutManager. rv is reused for both views, so it ends up
    // holding the second one.
    private fun initializeViews() {
        rv = this.findViewById(R.id.recycler_main_id)
        rv.layoutManager = LinearLayoutManager(this)
        rv = this.findViewById(R.id.recycler_main_id_text)
        rv.layoutManager = LinearLayoutManager(this)
    }

    // Opens Dashboard with a slide animation and then finishes this activity. The toolbar's up
    // arrow routes here too.
    override fun onBackPressed() {
        super.onBackPressed()
        val myIntent = Intent(this, Dashboard::class.java)
        startActivity(myIntent,
                ActivityOptions.makeCustomAnimation(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle())
        finish()

    }
    // Fetches the option questions for the stored driverId and sessionID. The length of the reply
    // sets countOfQuestion, which gates submission.
    private fun sendArrayRequest() {
        val sharedPreferences = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
        online_data.clear()
        Log.d("res01",    Utility.API_SURVEY
        +sharedPreferences.getString("driverId", "")!!+"&SID=***")
        val stringRequest = StringRequest(POST,

                Utility.API_SURVEY
                +sharedPreferences.getString("driverId", "")!!+"&SID="
                + sharedPreferences.getString("sessionID", "")!!,
                Response.Listener<String> { response ->
                    Log.d("drive",response)
                    try {
                        // An exact "[]" reply marks the survey as already submitted and hides the
                        // submit button. Parsing then continues on the empty array, so
                        // countOfQuestion becomes 0 and no rows are added.
                        if (response=="[]"){
                            findViewById<TextView>(R.id.txtSignin).text="Driver survey already submitted"
                            findViewById<Button>(R.id.total_amt).visibility=View.GONE
                        }

                        val array = JSONArray(response)
                        countOfQuestion=array.length()


                        for (i in 0 until array.length()) {
                            try {
                                // A row that lacks any required key throws inside this inner try
                                // and is skipped without a message.
                                val question = array.getJSONObject(i)


                                online_data.add(Question(question.getString("questionNo"),question.getString("questionName"),question.getString("answer"),question.getJSONArray("optionList").toString(),question.getString("questionType"),question.getString("slotNumber")))

                            } catch (e: JSONException) {

                            }
                            val re = findViewById<RecyclerView>(R.id.recycler_main_id)
                            re?.adapter = Driver(online_data)
                        }
                    } catch (e: JSONException) {
                        // Reached when the reply is not a JSON array, and shows the parser's
                        // message.
                        Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                    }

                },
                Response.ErrorListener {
                    Toast.makeText(applicationContext, it.message.toString(), Toast.LENGTH_LONG).show()
                })

        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest);
    }

    // Fetches the text-type questions with the same driverId and sessionID. Their count is not
    // stored anywhere.
    private fun sendTextTypeArrayRequest() {
        val sharedPreferences = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
        online_data_textType.clear()
        Log.d("res01",    Utility.API_SURVEY_TEXT_TYPE
                +sharedPreferences.getString("driverId", "")!!+"&SID=***")
        val stringRequest = StringRequest(POST,

                Utility.API_SURVEY_TEXT_TYPE
                        +sharedPreferences.getString("driverId", "")!!+"&SID="
                        + sharedPreferences.getString("sessionID", "")!!,
                Response.Listener<String> { response ->
                    Log.d("drive",response)


                    try {
                        val array = JSONArray(response)


                        for (i in 0 until array.length()) {
                            try {
                                val question = array.getJSONObject(i)


                                // The answer and optionList keys are not read for this type.
                                online_data_textType.add(DriverTextType(question.getString("questionNo"),question.getString("questionName"),question.getString("slotNumber"),question.getString("questionType")))

                            } catch (e: JSONException) {

                            }
                            val re = findViewById<RecyclerView>(R.id.recycler_main_id_text)
                            // The list is wrapped in a DriverTextTypeAdapter and attached to the
                            // second RecyclerView. The safe call skips this if the view is not
                            // found.
                            re?.adapter = DriverTextTypeAdapter(online_data_textType)
                        }
                    } catch (e: JSONException) {
                        Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                    }

                },
                Response.ErrorListener {
                    Toast.makeText(applicationContext, it.message.toString(), Toast.LENGTH_LONG).show()
                })

        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest);
    }



}
