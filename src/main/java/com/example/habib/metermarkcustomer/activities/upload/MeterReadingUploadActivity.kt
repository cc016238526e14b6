/*
 * Lets a customer submit a monthly meter reading together with a photo of the meter. On create it
 * shows the stored customer number, fills a year spinner with three converted years and a month
 * spinner, and wires the two buttons. The photo button opens the cropper; onActivityResult resizes
 * the crop, shows it and writes it to an app-private file, which the upload later reads back as a
 * multipart part. Submit copies the field values, checks the reading, month and image file, then
 * posts a JSON body plus the image. A progress dialog covers the request until one of the Volley
 * listeners dismisses it.
 */
package com.example.habib.metermarkcustomer.activities.upload

import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.BuildConfig
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.example.habib.metermarkcustomer.appUtils.DateConvertorClass
import com.example.habib.metermarkcustomer.appUtils.VolleyMultipartRequest
import com.theartofdev.edmodo.cropper.CropImage

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

import org.json.JSONObject

class MeterReadingUploadActivity : AppCompatActivity() {
    private lateinit var preferences: SharedPreferences
    /**
     * Reused across submissions; each post overwrites the same five keys rather than building a
     * new object.
     */
    private var postObject = JSONObject()
    /**
     * Cleared by checkValid and spinnerError and read by validation; reset to true at the start of
     * each validation pass.
     */
    private var valid: Boolean = false

    /**
     * Set only after a successful crop or inside getByteData; imageValidation treats null as no
     * photo.
     */
    private var path: File? = null
    /**
     * selectedImage holds the full decoded crop, resized its scaled copy that is shown and saved,
     * and bitmap the copy read back from disk for upload.
     */
    private var selectedImage: Bitmap? = null
    private var resized: Bitmap? = null
    private var bitmap: Bitmap? = null
    private val activity = this
    /**
     * Index 0 is a placeholder entry, so the spinner starts with no real month chosen.
     */
    private val months: Array<String> = arrayOf("Please Select Reading Month", "Baisakh", "Jestha",
            "Ashadh", "Shrawan", "Bhadra",
            "Ashwin", "Kartik", "Mangsir", "Poush", "Magh", "Falgun", "Chaitra")

    private lateinit var requestQueue: RequestQueue

    /**
     * init runs before buttonAction because the submit path needs preferences, requestQueue and
     * progressDialog already set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meter_reading_upload)

        initToolbar()
        init()
        getYears()
        setMonthSpinner()
        buttonAction()
    }

    fun initToolbar() {
        setSupportActionBar(findViewById<View>(com.diyalotech.ratnanagarkhanepani.R.id.toolbar) as Toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.title = getString(R.string.manual_meter_reading)
    }

    private var progressDialog: ProgressDialog? = null
    /**
     * The dialog cannot be cancelled, so it stays until a response or error listener dismisses it.
     */
    fun init() {

        progressDialog = ProgressDialog(activity)
        progressDialog!!.setMessage(getString(R.string.submitting_reading))
        progressDialog!!.setCancelable(false)

        preferences = PreferenceManager.getDefaultSharedPreferences(activity)

        requestQueue = Volley.newRequestQueue(activity)

        // An absent customer number shows as an empty label.
        findViewById<TextView>(R.id.tVCustomerNumber).text = preferences.getString("customerNo", "")

    }

    private val convertorClass = DateConvertorClass()

    var currentYear: String? = null
    var pastYear: String? = null
    var upComingYear: String? = null

    /**
     * Derives three year labels from today's date, each passed through
     * convertorClass.getNepaliYear, then fills the year spinner.
     */
    private fun getYears() {
        val calendar = Calendar.getInstance(TimeZone.getDefault())

        val currentDate = Calendar.getInstance().time
        val dateFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
        val stringDate: String = dateFormat.format(currentDate)
        // Formatting and then parsing with a day-only pattern drops the time of day, so the
        // converter gets midnight of today.
        val originaldate: Date = dateFormat.parse(stringDate)
        currentYear = convertorClass.getNepaliYear(originaldate).toString()
        println("test::::" + convertorClass.getNepaliYear(originaldate))

        // The past date keeps today's day and month but uses year Y-1; for example, day 15 of
        // month 3 in year Y becomes "15-<month name>-(Y-1)". Calendar.MONTH is zero-based, hence
        // the +1.
        val lastYear = (calendar.get(Calendar.YEAR) - 1).toString()
        val monthName = AppUtils.getMonthName(calendar.get(Calendar.MONTH) + 1)
        // The parse only succeeds if getMonthName returns text that the "MMM" pattern accepts in
        // the default locale.
        val lastYearDate: Date =
                dateFormat.parse(calendar.get(Calendar.DATE).toString() + "-" + monthName + "-" + lastYear)
        pastYear = convertorClass.getNepaliYear(lastYearDate).toString()
        println("lastYear::::" + convertorClass.getNepaliYear(lastYearDate))

        // Same construction as the past year, using Y+1.
        val upComingYearNum = (calendar.get(Calendar.YEAR) + 1).toString()
        val upComingMonthName = AppUtils.getMonthName(calendar.get(Calendar.MONTH) + 1)
        val upComingYearDate: Date =
                dateFormat.parse(calendar.get(Calendar.DATE).toString() + "-" + upComingMonthName + "-" + upComingYearNum)
        upComingYear = convertorClass.getNepaliYear(upComingYearDate).toString()
        println("lastYear::::" + convertorClass.getNepaliYear(upComingYearDate))

        setYearSpinner()
    }

    private fun setYearSpinner() {
        val years = ArrayList<String>()
        // Order is past, current, upcoming; a null year is skipped.
        pastYear?.let { years.add(it) }
        currentYear?.let { years.add(it) }
        upComingYear?.let { years.add(it) }

        val yearAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, years)
        yearAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spinnerYear)!!.adapter = yearAdapter
        // Position 1 is the current year when all three years are present.
        findViewById<Spinner>(R.id.spinnerYear).setSelection(1)
    }

    private fun setMonthSpinner() {
        val monthAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, months)
        monthAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spinnerMonth)!!.adapter = monthAdapter
    }

    var meterReading: String? = null
    var monthSpinnerItem: String? = null
    var yearSpinnerItem: String? = null

    /**
     * Submit runs copy, field validation, image check, then posting; an image failure shows an
     * alert only after the fields pass.
     */
    private fun buttonAction() {
        findViewById<Button>(R.id.btnSubmitReading)!!.setOnClickListener {
            getValuesFromEditTexts()
            if (validation()) {
                if (imageValidation()) {
                    progressDialog?.show()
                    print("data::: $meterReading----$monthSpinnerItem")
                    postMeterReading()
                } else
                    AppUtils.showAlertBox(
                            activity, getString(R.string.error),
                            getString(R.string.image_meter)
                    )
            }
        }

        findViewById<Button>(R.id.btnTakePic)!!.setOnClickListener {
            // The cropper returns through onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity().start(this@MeterReadingUploadActivity)
        }
    }

    /**
     * Fills postObject from the values captured by getValuesFromEditTexts and queues a multipart
     * POST whose result goes to uploadImageResponse or activityErrorResponse.
     */
    private fun postMeterReading() {

        postObject.put("customerNumber", preferences.getString("customerNo", ""))
        postObject.put("organizationId", BuildConfig.ORGANIZATION_ID)
        postObject.put("readingYear", yearSpinnerItem)
        postObject.put("readingMonth", monthSpinnerItem)
        postObject.put("readingUnit", meterReading)

        println("post:::: $postObject")

        val multipartRequest: VolleyMultipartRequest =
                object : VolleyMultipartRequest(
                        Request.Method.POST,
                        "https://tariff-api.example/WaterTariffSystem-web/webresources/customer/saveCustomerReadingEntry",
                        uploadImageResponse(),
                        activityErrorResponse()
                ) {

                    override fun getHeaders(): Map<String, String> {
                        // Fails with a null-pointer exception if AppUtils.authorization has not
                        // been set.
                        return AppUtils.authorization!!
                    }

                    // Re-reads the saved file by the same customer-number name rather than using
                    // resized from memory.
                    override fun getByteData(): Map<String, DataPart>? {

                        val cw = ContextWrapper(applicationContext)
                        val directory = cw.getDir("Images", Context.MODE_PRIVATE)
                        path = File(directory, "image." + preferences.getString("customerNo", "") + ".jpg")
                        val nameImage = "image." + preferences.getString("customerNo", "") + ".jpg"
                        println("name:$nameImage")

                        try {
                            val stream: InputStream = FileInputStream(path)
                            // If the file is missing, bitmap keeps its earlier value; when that is
                            // null, compress is skipped and the "meterImage" part carries an empty
                            // byte array.
                            bitmap = BitmapFactory.decodeStream(stream)
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }

                        val params: MutableMap<String, DataPart> =
                                HashMap()
                        val byteArrayOutputStream =
                                ByteArrayOutputStream()
                        // The file was saved as PNG but is re-encoded here as JPEG at quality 100
                        // to match the "image/jpeg" part type.
                        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
                        val byteData: ByteArray = byteArrayOutputStream.toByteArray()
                        params["meterImage"] = DataPart(nameImage, byteData, "image/jpeg")

                        return params
                    }

                    override fun getParams(): Map<String, String> {
                        val map = HashMap<String, String>()
                        // The whole JSON object travels as one form field named "requestBody".
                        map["requestBody"] = postObject.toString()

                        return map
                    }
                }

        //adding the request to volley
        AppUtils.customizeRequest(multipartRequest)
        requestQueue.add(multipartRequest)
    }

    /**
     * Only status 200 counts as success; any other status reaching this listener shows the
     * internet dialog instead.
     */
    private fun uploadImageResponse(): Response.Listener<NetworkResponse> {

        return Response.Listener {
            progressDialog?.dismiss()
            println(getString(R.string.response) + it.statusCode)

            if (it.statusCode == 200) {
                val builder =
                        AlertDialog.Builder(activity)
                        builder.setTitle(getString(R.string.success))
                            .setMessage(getString(R.string.reading_upload_success))
                            .setPositiveButton(getString(R.string.ok)) { dialog, id ->
                                finish()
                            }
                        builder.show()
            } else AppUtils.showInternetDialog(activity)
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result for request code 1 is checked before the camera flow starts.
        if (requestCode == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "permission granted", Toast.LENGTH_SHORT).show()
            startCamera()
        }
    }

    /**
     * Launches the same cropper as the photo button but turns a missing handler activity into a
     * toast.
     */
    private fun startCamera() {
        try {
            CropImage.activity().start(this@MeterReadingUploadActivity)
        } catch (e: ActivityNotFoundException) {
            val errorMessage = getString(R.string.image_capture_error)
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any request code other than the cropper's shows a generic error toast; a cancelled crop
        // does nothing.
        when (requestCode) {
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                val result = CropImage.getActivityResult(data)
                if (resultCode == Activity.RESULT_OK) {
                    val resultUri = result.uri

                    // The crop result URI is read as a file path, and the decoded bitmap is
                    // assumed non-null for resizing.
                    selectedImage = BitmapFactory.decodeFile(resultUri.path)
                    resized = getResizedBitmap(selectedImage!!, 600)
                    findViewById<ImageView>(R.id.iVImage).setImageBitmap(resized)
                    // Save image
                    val cw = ContextWrapper(applicationContext)
                    val directory = cw.getDir("Images", MODE_PRIVATE)
                    // The file name includes the customer number, so each new crop for that
                    // customer overwrites the previous file.
                    path = File(directory, "image." + preferences.getString("customerNo", "") + ".jpg")
                    println("path sent::$path")
                    saveDataToFile()
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    val error = result.error
                    Toast.makeText(this, error.toString() + "", Toast.LENGTH_SHORT).show()
                }
            }
            else -> Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Scales so that the longer side equals maxSize while keeping the aspect ratio; smaller images
     * are scaled up. For example, 1200x800 has ratio 1.5 and gives 600x400, 800x1200 gives
     * 400x600, and a square takes the else branch and becomes 600x600.
     */
    private fun getResizedBitmap(image: Bitmap, maxSize: Int): Bitmap {
        var width = image.width
        var height = image.height

        val ratio = image.width.toFloat() / image.height.toFloat()
        println("ratio::$ratio")

        if (ratio > 1) {
            // Truncating with toInt can make the short side one pixel smaller than the exact
            // value.
            height = (maxSize / ratio).toInt()
            println("height::$height")
            width = maxSize
            println("width::$width")
        } else {
            width = (maxSize * ratio).toInt()
            println("height::$maxSize")
            println("width::$width")
            height = maxSize
        }

        return Bitmap.createScaledBitmap(image, width, height, true)
    }

    /**
     * Writes resized as PNG to path; both values must already be set by onActivityResult before
     * this is called.
     */
    private fun saveDataToFile() {
        val fos: FileOutputStream
        try {
            // On a write failure the stream is not closed and the error is only printed, so
            // imageValidation may still find an older file.
            fos = FileOutputStream(path!!)
            resized!!.compress(Bitmap.CompressFormat.PNG, 100, fos)

            fos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Captures the current inputs into fields that validation and postMeterReading read later.
     */
    private fun getValuesFromEditTexts() {
        meterReading = findViewById<EditText>(R.id.eTMeterReading)!!.text.toString()
        monthSpinnerItem = findViewById<Spinner>(R.id.spinnerMonth)!!.selectedItem.toString()
        yearSpinnerItem = findViewById<Spinner>(R.id.spinnerYear)!!.selectedItem.toString()
    }

    private fun imageValidation(): Boolean {
        // Checks the file on disk, not the in-memory bitmap, so it needs a crop saved by this
        // activity instance.
        return path != null && path!!.exists()
    }

    /**
     * Flags every failing field at once instead of stopping at the first one.
     */
    private fun validation(): Boolean {
        valid = true
        checkValid(meterReading, findViewById(R.id.eTMeterReading))
        // The placeholder is recognized by comparing against the select_reading_month string
        // resource.
        if (monthSpinnerItem == getString(R.string.select_reading_month)) spinnerError(
                findViewById(R.id.spinnerMonth),
                getString(R.string.select_reading_month)
        )
        return valid
    }

    private fun checkValid(string: String?, editText: EditText?) {
        // Only an exactly empty string fails; whitespace-only input passes.
        if (string == "") {
            editText!!.error = getString(R.string.required)
            valid = false
        }
    }

    /**
     * Shows the error on the spinner's selected item view and replaces its text with the message
     * in red.
     */
    private fun spinnerError(spinner: Spinner?, errorString: String) {
        valid = false
        val errorSpinner = spinner!!.selectedView as TextView
        errorSpinner.error = errorString
        errorSpinner.setTextColor(Color.RED)
        errorSpinner.text = errorString
        errorSpinner.textSize = 15f //Could be any size
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId
        // The toolbar up arrow goes through onBackPressed so it gets the same slide animation.
        return if (id == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    /*
    * In case of network problems this method is used to catch the error and respond accordingly
    * */
    private fun activityErrorResponse(): Response.ErrorListener {
        return Response.ErrorListener { error ->
            progressDialog!!.dismiss()
            error.printStackTrace()

            AppUtils.showAlertBox(
                    activity, getString(R.string.error),
                    getString(R.string.something_wrong)
            )
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super, so the slide animation applies to the closing transition.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right)
    }
}
