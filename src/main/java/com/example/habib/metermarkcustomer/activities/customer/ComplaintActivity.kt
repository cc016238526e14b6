/*
 * Lets a customer file a complaint: at start it fetches complaint types from a web service into a
 * spinner, then the user fills in details, can capture a photo, and submits. Both requests go
 * through one Volley queue created in init, so init must run before getFeedbackType or
 * postFeedback, and the shared ProgressDialog shown before each request is dismissed in every
 * listener. The chosen spinner label is mapped back to a type id through complaintTypeObjectList,
 * which is filled in the same order as the labels. After a status 201 reply and the user's OK, the
 * same postObject is reshaped and appended to a JSON array string kept in default
 * SharedPreferences under "savedFeedback".
 */
package com.example.habib.metermarkcustomer.activities.customer

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.appUtils.APIRequest
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import kotlinx.android.synthetic.main.activity_complaint.*
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date

class ComplaintActivity : AppCompatActivity() {

    private var progressDialog: ProgressDialog? = null
    private lateinit var preferences: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor
    private lateinit var requestQueue: RequestQueue
    /**
     * Set to true by validation and cleared by checkValid or spinnerError, so it reflects only the
     * latest validation pass.
     */
    private var valid = false
    /**
     * Base64 JPEG of the last captured photo; it stays empty when no picture was taken, and that
     * value is what gets posted as "image".
     */
    var encoded = ""
    /**
     * Serves as the POST body and later as the locally saved record, so saveFeedback relies on
     * postFeedback having filled it first.
     */
    private val postObject = JSONObject()
    private val activity = this
    /**
     * Raw type objects in the same order as complaintTypeList without its leading placeholder,
     * which lets getFeedbackId find an id by label.
     */
    private val complaintTypeObjectList: MutableList<JSONObject>   = mutableListOf()
    /**
     * Spinner labels; index 0 is the placeholder that validation rejects.
     */
    private val  complaintTypeList :MutableList<String> = mutableListOf()
    var cusNum: String? = null
    var feedback: String? = null
    var name:String? = null
    var spinnerItem: String? = null
    var email:String? = null
    private val  CAMERA_REQUEST = 2



    /**
     * Types are fetched only when a connection exists; otherwise the spinner gets no adapter and
     * the camera and submit buttons get no listeners, since those are wired in
     * populateComplaintTypeSpinner.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complaint)
        initToolbar()
        init()
        if (AppUtils.isConnectionAvailable(activity)){
            getFeedbackType()
        }else{
            AppUtils.showInternetDialog(activity)
        }
    }

    fun initToolbar(){
        setSupportActionBar(findViewById<Toolbar>(com.diyalotech.ratnanagarkhanepani.R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.title = getString(R.string.feedback_section)
    }

    /**
     * Creates the dialog, preferences and queue used by every later call, and prefills the
     * customer number from the stored "customerNo", blank if absent.
     */
    fun init(){
        progressDialog = ProgressDialog(activity)
        progressDialog!!.setMessage(getString(R.string.sending_feedback))
        progressDialog!!.setCancelable(false)
        preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        requestQueue = Volley.newRequestQueue(activity)
        eTCustomerNumber.setText(preferences.getString("customerNo",""))
    }

    private fun getFeedbackType(){
        progressDialog!!.setMessage(getString(R.string.fetching_complaint))
        progressDialog!!.show()

        val url = "https://tariff.example/WaterTariffSystem-web/webresources/customer/complaintType/41"
        println("API:: $url")
        // GET request with no body; replies go to complainTypeResponse and failures to
        // activityErrorResponse.
        val request = APIRequest(activity,Request.Method.GET, url,false,complainTypeResponse(),activityErrorResponse())
        AppUtils.customizeRequest(request)
        requestQueue.add(request)
    }

    /**
     * Only status 1 counts as success; any other status shows errorInfoDialog, which leaves the
     * screen on OK. A JSON error is only printed, so the spinner may stay empty.
     */
    private fun complainTypeResponse() = Response.Listener<JSONObject>{
            response ->
        progressDialog!!.dismiss()
        println("response:: $response")
        try {
            if (response.getInt("status") == 1) {
               val complainTypeArray = response.getJSONArray("complaintType")

                // The placeholder goes first, so a reply with types "A" and "B" yields
                // [placeholder, "A", "B"], while complaintTypeObjectList holds just the two
                // objects.
                complaintTypeList.add(getString(R.string.select_complaint_type))
                for (i in 0 until complainTypeArray.length()){
                    val complainTypeObject = complainTypeArray.getJSONObject(i)
                    val type = complainTypeObject.getString("type")
                    complaintTypeList.add(type)

                    complaintTypeObjectList.add(complainTypeObject)
                    // The spinner and button listeners are set up from inside this loop, so they
                    // exist only once at least one type has arrived.
                    populateComplaintTypeSpinner()

                }
            }else {
                errorInfoDialog()
            }
        }catch (exception: JSONException){
            exception.printStackTrace()
        }
    }

    /**
     * A failed type request shows the same dialog as a bad status, which closes the screen.
     */
    private fun activityErrorResponse() = Response.ErrorListener{
        error ->
        progressDialog!!.dismiss()
        error.printStackTrace()
        errorInfoDialog()
    }

    /**
     * The adapter wraps complaintTypeList itself, so the spinner shows whatever the list holds.
     */
    private  fun populateComplaintTypeSpinner(){
        val complaintTypeAdapter = ArrayAdapter(
            activity,
            android.R.layout.simple_spinner_item,
            complaintTypeList
        )
        complaintTypeAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        spinnerFeedbackType.adapter = complaintTypeAdapter

        buttonTakePic.setOnClickListener {

            // Without an output URI, the camera returns only a small Bitmap in the "data" extra,
            // which onActivityResult reads.
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(cameraIntent, CAMERA_REQUEST)

        }
        buttonAction()
    }
    // button Action
    private fun buttonAction(){
        // Field values are read fresh on each tap, and the post is sent only when every check
        // passes.
        buttonSubmitComplaint.setOnClickListener {
            getValuesFromEditTexts()
            if (validation()){
                postFeedback()
            }
        }

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful camera result is handled; a cancel keeps the previous photo and
        // encoded string.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            var photo = data!!.extras!!["data"] as Bitmap?
            val stream = ByteArrayOutputStream()
            photo!!.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val byteArray = stream.toByteArray()
            // Base64.DEFAULT wraps the output in lines, so the posted string contains newlines.
            encoded = Base64.encodeToString(byteArray, Base64.DEFAULT)

            // Swaps the placeholder image for the preview and relabels the button; a new capture
            // replaces encoded.
            iVSendImage.visibility = View.GONE
            iVCaptured.setImageBitmap(photo)
            iVCaptured.visibility = View.VISIBLE
            buttonTakePic.text = getString(R.string.take_another)
        }
    }

    //get values from edittexts
    private fun getValuesFromEditTexts(){
        cusNum = eTCustomerNumber.text.toString()
        feedback = editTextComplaintDetail.text.toString()
        spinnerItem = spinnerFeedbackType.selectedItem.toString()
    }

    // Function to check Valid fields or not
    private fun validation(): Boolean{
        // All three checks run instead of stopping at the first, so an empty detail plus the
        // placeholder type marks both and returns false.
        valid = true
        checkValid(cusNum,eTCustomerNumber)
        checkValid(feedback,editTextComplaintDetail)
        if (spinnerItem ==  getString(R.string.select_complaint_type))
            spinnerError(spinnerFeedbackType, getString(R.string.select_feedback_type))
        return valid
    }

    private fun checkValid(value:String?,editText: EditText?){
        // Only an exactly empty string fails; whitespace-only text passes.
        if (value ==  ""){
            editText!!.error = getString(R.string.required)
            valid = false
        }
    }

    /**
     * Marks the displayed row in red and shows the message as its text; the adapter data itself is
     * unchanged.
     */
    private fun spinnerError(spinner: Spinner?, errorMessage:String) {
        valid = false
        val selectedTextView = spinner!!.selectedView as TextView
        selectedTextView.error = errorMessage
        selectedTextView.setTextColor(Color.RED)
        selectedTextView.text = errorMessage
        selectedTextView.textSize = 15f
    }

    /**
     * Linear scan that compares each type label with the selected text. If labels repeat, the last
     * match wins, and the placeholder or an unknown label gives 0. Example: objects {id 3, "Leak"}
     * and {id 7, "Bill"} with "Bill" selected return 7.
     */
    private fun getFeedbackId(): Int{
        println("complaintTypeObjectList size:: ${complaintTypeObjectList.size}")

        var id = 0 // 0 ==> if no feedback Type selected
        for (count  in 0 until complaintTypeObjectList.size){
            val complaintObject = complaintTypeObjectList[count]

            try {
                if (complaintObject.getString("type") == spinnerItem)
                    id = complaintObject.getInt("id")
            }catch (exception: JSONException){
                exception.printStackTrace()
            }
        }
        return id
    }


    // post complain
    private fun postFeedback(){

        try {
            // Stored customer number joined by a dash to the current epoch milliseconds; customer
            // "123" at millis 1000 gives "123-1000".
            val pId = "${preferences.getString("customerNo","")}-${System.currentTimeMillis()}"
            // A failed put is only printed, and the request is still sent with whatever fields
            // were set.
            postObject.put("complaint_type_id",getFeedbackId())
            postObject.put("image",encoded)
            postObject.put("detail",feedback)
            postObject.put("notification_id",pId)

        }catch (exception: JSONException){
            exception.printStackTrace()
        }
        // The customer id is read as an int and appended to the path; if it is absent, -1 is
        // appended.
        val url = "https://tariff.example/WaterTariffSystem-web/webresources/customer/complain/" + preferences.getInt("customerId",-1)
        println("url:: $url")
        println("postData:: $postObject")
        progressDialog!!.show()
        val request = APIRequest(activity,Request.Method.POST, url,false,postObject,feedbackSuccessResponse(),feedbackErrorResponse())
        AppUtils.customizeRequest(request)
        requestQueue.add(request)
    }

    private fun feedbackSuccessResponse() = Response.Listener<JSONObject>{
            response ->
        progressDialog!!.dismiss()
        println("response:: $response")
        try {
            // Saving locally and leaving the screen happen only after the user presses OK on this
            // non-cancelable dialog.
            if (response.getInt("status") == 201) {
                val alertDialog = AlertDialog.Builder(activity)
                alertDialog.setTitle(getString(R.string.success))
                alertDialog.setMessage(getString(R.string.feedback_sent))
                alertDialog.setCancelable(false)
                alertDialog.setPositiveButton(getString(R.string.ok)){
                    dialog, _ ->
                    dialog.dismiss()
                    saveFeedback()
                    onBackPressed()
                }
                alertDialog.show()

            }else{
                AppUtils.showAlertBox(activity,getString(R.string.error),getString(R.string.something_wrong))

            }
        }catch (exception: JSONException){
            exception.printStackTrace()
        }
    }

    private fun feedbackErrorResponse() = Response.ErrorListener{
        error ->
        progressDialog!!.dismiss()
        error.printStackTrace()
        // The screen stays open after an error, so the user can submit again.
        AppUtils.showAlertBox(activity,getString(R.string.error),getString(R.string.something_wrong))
    }


    // saving Feedback
    fun saveFeedback() {
        // Turns the posted object into a history record in place: it adds date, solved=false and
        // the type label, and drops the image and type id. It runs after the post, so detail and
        // notification_id are still present.
        editor = preferences.edit()
        @SuppressLint("SimpleDateFormat")
        val formatter = SimpleDateFormat("dd MMM yyyy") //NOTE:: change "yyyy" to "yy" to get two digit year and decrement "dd" to "d" to get single digit day
        val date = Date()
        try {
            // The pattern gives a two-digit day, abbreviated month name and four-digit year in the
            // default locale.
            postObject.put("date", formatter.format(date))
            postObject.put("solved", false)
            postObject.put("complaint_type",spinnerItem)
            postObject.remove("image")
            postObject.remove("complaint_type_id")
            postObject.remove("user_id")

        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        if (preferences.contains("savedFeedback")) {
            // The stored value is JSON array text, so "[{a}]" becomes "[{a},{b}]" after this
            // append.
            val savedFeedback = preferences.getString("savedFeedback", "")!!
            // drop the closing bracket and append the new entry to the stored JSON array
            val toSaveFeedback = "${savedFeedback.substring(0,savedFeedback.length - 1)},$postObject]"

            println("toSaveFeedback:: $toSaveFeedback")
            editor.putString("savedFeedback",toSaveFeedback).apply()

        } else {
            // The first saved entry starts a one-element array.
            val toSaveFeedback = "[$postObject]"
            println("toSaveFeedback:: $toSaveFeedback")
            editor.putString("savedFeedback",toSaveFeedback).apply()
        }
    }


    /**
     * Used when types cannot be loaded; OK goes back, so the form is never usable without types.
     */
    private fun errorInfoDialog(){
        val alertDialog = AlertDialog.Builder(activity)
        alertDialog.setTitle(getString(R.string.error))
        alertDialog.setMessage(getString(R.string.error_downloading_feedback))
        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton(getString(R.string.ok)){
            _, _ ->
            onBackPressed()
        }
        alertDialog.show()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow goes through onBackPressed, so it gets the same exit animation.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // anim.
    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super so the custom slide replaces the default exit transition.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right)
    }
}
