/*
 * Lets a user compose a news item with a title, a body and a cropped picture, and uploads them as
 * one multipart POST. Tapping the picture button opens the cropper. onActivityResult then scales
 * the crop to at most 600 pixels on its longer side, shows it, and writes it to image.jpg in the
 * app's private Images directory, setting path. Submitting reads both text fields, checks that
 * they are non-empty and that path points to an existing file, then shows the progress dialog and
 * queues the request. The request rereads that file for its image part, and whichever Volley
 * listener fires dismisses the dialog.
 */
package com.example.habib.metermarkcustomer.admin.activities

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
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.example.habib.metermarkcustomer.BuildConfig
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.appUtils.AppUtils
import com.example.habib.metermarkcustomer.appUtils.VolleyMultipartRequest
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import kotlinx.android.synthetic.main.activity_news_and_update_creation.*
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NewsAndUpdateCreationActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Created in init and shown only while an upload is in flight; both response listeners dismiss
     * it.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Kept across submissions, so each submit overwrites the same keys instead of building a new
     * object.
     */
    private var postObject: JSONObject = JSONObject()
    /**
     * Scratch flag shared by validation and checkValid; validation resets it to true on every
     * call.
     */
    private var valid: Boolean = false
    private var file: File? = null
    /**
     * Null until a crop succeeds; imageValidation treats null or a missing file as no image.
     */
    private var path: File? = null
    private var bitmap: Bitmap? = null
    private var resized: Bitmap? = null
    private val RequestPermissionCode = 111
    private var uri: Uri? = null
    private var selectedImage: Bitmap? = null
    private lateinit var preferences: SharedPreferences
    private lateinit var requestQueue: RequestQueue
    /**
     * Copied from the text fields by getValuesFromEditTexts right before validation and upload.
     */
    var newsTitle: String? = null
    var newsMessage: String? = null

    private var camIntent: Intent? = null
    private var galIntent: Intent? = null
    private var cropIntent: Intent? = null
    /**
     * Optional "intentData" extra, used only as the toolbar title.
     */
    private var intentData: String? = null


    /**
     * Order matters: the extra must be read before initToolbar uses it as the title, and init must
     * create the dialog, preferences and queue before a click can submit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_and_update_creation)

        getIntentData()
        initToolbar()
        init()
        setListeners()
    }

    private fun getIntentData() {
        intentData = intent.getStringExtra("intentData")
    }

    private fun initToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar!!.title = intentData
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
    }

    private fun init() {
        progressDialog = ProgressDialog(this)
        progressDialog!!.setMessage(getString(R.string.submitting_reading))
        progressDialog!!.setCancelable(false)
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        requestQueue = Volley.newRequestQueue(this)

    }

    private fun setListeners() {
        btnTakePic.setOnClickListener(this)
        btnSubmitNews.setOnClickListener(this)

    }

    /**
     * Returns true for every item, so the menu always counts as handled; only the home arrow acts,
     * by going back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    /**
     * On submit, a text failure shows only the field error markers, while a missing image shows an
     * alert box; progress is shown only once both checks pass.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnTakePic -> {
                // Its result comes back through onActivityResult under
                // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this)
            }
            R.id.btnSubmitNews -> {
                getValuesFromEditTexts()
                if (validation()) {
                    if (imageValidation()) {
                        progressDialog?.show()
                        postMeterReading()
                    } else {
                        AppUtils.showAlertBox(this@NewsAndUpdateCreationActivity, getString(R.string.error), getString(R.string.image_news))
                    }
                }
            }
        }
    }

    /**
     * True only when a crop has been saved in this activity instance and the file still exists on
     * disk.
     */
    private fun imageValidation(): Boolean {
        return path?.exists() == true
    }

    /**
     * Fills postObject with createdBy from default preferences (0 if never stored), a timestamp as
     * yyyy-MM-dd with 12-hour time and an AM/PM marker, the header and message, and the
     * organizationId string. The JSON travels as the requestBody form field next to the titleImg
     * file part, with headers taken from AppUtils.
     */
    private fun postMeterReading() {
        val formatterDate = SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH)
        val date = formatterDate.format(Date())
        postObject.put("createdBy", preferences.getInt("createdBy", 0))
        postObject.put("createdDate", formatterDate.format(Date()))
        postObject.put("header", newsTitle)
        postObject.put("message", newsMessage)
        postObject.put("organizationId", BuildConfig.ORGANIZATION_ID)
        println("postObj::: $postObject")

        val request = object : VolleyMultipartRequest(Request.Method.POST, "https://api.example/WaterTariffSystem-web/webresources/customer/saveNewsAndUpdate", uploadNewsResponse(), activityErrorResponse()) {
            override fun getHeaders(): MutableMap<String, String> {
                return AppUtils.getAuthorization()!!
            }

            override fun getParams(): MutableMap<String, String> {
                val params = java.util.HashMap<String, String>()
                params["requestBody"] = postObject.toString()
                return params
            }

            // Reads image.jpg back and re-encodes it as JPEG at quality 100. If the file cannot be
            // opened, bitmap keeps its previous value, which is null before the first successful
            // read, and the part is then sent with zero bytes.
            override fun getByteData(): MutableMap<String, DataPart> {
                // Reload the cropped image saved in onActivityResult
                val cw = ContextWrapper(applicationContext)
                val imageDir = cw.getDir("Images", Context.MODE_PRIVATE)
                path = File(imageDir, "image.jpg")
                println("name:" + "image.jpg")
                try {
                    // saveDataToFile wrote this file as PNG; BitmapFactory decodes it by content,
                    // not by extension.
                    bitmap = BitmapFactory.decodeStream(FileInputStream(path))
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
                val params = java.util.HashMap<String, DataPart>()
                val imagename = "image.jpg"
                val bos = ByteArrayOutputStream()
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                val data = bos.toByteArray()
                params["titleImg"] = DataPart(imagename, data, "image/jpeg")

                return params
            }
        }
        AppUtils.customizeRequest(request)
        requestQueue.add(request)
    }

    /**
     * Only status 200 counts as success, and the dialog's OK button finishes the activity. Any
     * other status reaching this listener shows the AppUtils internet dialog instead.
     */
    private fun uploadNewsResponse(): Response.Listener<NetworkResponse> {
        return Response.Listener { response ->
            progressDialog?.dismiss()
            println("${getString(R.string.response)}${response.statusCode}")
            if (response.statusCode == 200) {
                val alertDialogBuilder = AlertDialog.Builder(this)
                alertDialogBuilder.setTitle(getString(R.string.success))
                alertDialogBuilder.setMessage(getString(R.string.news_upload_success))
                alertDialogBuilder.setPositiveButton(getString(R.string.ok)) { _, _ ->
                    finish()
                }
                alertDialogBuilder.show()
            } else {
                AppUtils.showInternetDialog(this)
            }
        }
    }

    /**
     * Both fields are always checked, so each empty one gets its own error marker; the result is
     * false if either was empty.
     */
    private fun validation(): Boolean {
        valid = true
        checkValid(newsTitle, eTNewsTitle)
        checkValid(newsMessage, eTNewsBody)
        return valid
    }

    /**
     * Only exactly empty text fails; text made only of spaces passes.
     */
    private fun checkValid(value: String?, editText: EditText) {
        if (value == "") {
            editText.error = getString(R.string.required)
            valid = false
        }
    }

    private fun getValuesFromEditTexts() {
        newsTitle = eTNewsTitle.text.toString()
        newsMessage = eTNewsBody.text.toString()
    }

    /**
     * Reacts only to request code 1 and looks at the first grant result; when granted, it opens
     * the cropper through startCamera.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "permission granted", Toast.LENGTH_SHORT).show()
                startCamera()
            }
        }
    }

    /**
     * Opens the cropper with default options; if no activity can handle it, a toast shows the
     * capture error.
     */
    private fun startCamera() {
        try {
            CropImage.activity().start(this)
        } catch (anf: ActivityNotFoundException) {
            val errorMessage = getString(R.string.image_capture_error)
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A successful crop is decoded, scaled, shown in iVImage and saved, which is what lets
     * imageValidation pass. A crop error toasts its message, and a cancelled crop changes nothing.
     * Any other request code shows a generic error toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        println("result:::: $resultCode")

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                selectedImage = BitmapFactory.decodeFile(result.uri.path)
                resized = getResizedBitmap(selectedImage!!, 600)

                iVImage.setImageBitmap(resized)
                val cw = ContextWrapper(applicationContext)
                val imageDir = cw.getDir("Images", Context.MODE_PRIVATE)
                // Fixed name, so each new crop overwrites the previous one.
                path = File(imageDir, "image.jpg")
                println("path sent::$path")
                saveDataToFile()
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
                Toast.makeText(this, error.toString() + "", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Fits the longer side to maxSize while keeping the aspect ratio, scaling up as well as down.
     * For example, 1200x800 gives ratio 1.5 and becomes 600x400; 800x1200 gives about 0.667 and
     * becomes 400x600; a square takes the else branch and becomes 600x600. toInt truncates the
     * shorter side.
     */
    private fun getResizedBitmap(image: Bitmap, maxSize: Int): Bitmap {
        var width = image.width
        var height = image.height

        val ratio = image.width.toFloat() / image.height.toFloat()
        println("ratio::$ratio")
        if (ratio > 1) {
            width = maxSize
            height = (width / ratio).toInt()
            println("height::$height")
            println("width::$width")
        } else {
            height = maxSize
            width = (height * ratio).toInt()
            println("height::$height")
            println("width::$width")
        }
        return Bitmap.createScaledBitmap(image, width, height, true)
    }

    /**
     * Writes resized to path as PNG. File errors are only printed, so the later upload uses
     * whatever file is on disk.
     */
    private fun saveDataToFile() {
        val out: FileOutputStream?
        try {
            out = FileOutputStream(path)
            // Use the compress method on the BitMap object to write image to the OutputStream
            resized!!.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Prints the error and shows a generic alert while the activity stays open, so the user can
     * submit again.
     */
    private fun activityErrorResponse(): Response.ErrorListener {
        return Response.ErrorListener { error: VolleyError ->
            progressDialog!!.dismiss()
            error.printStackTrace()
            AppUtils.showAlertBox(this, getString(R.string.error), getString(R.string.something_wrong))
        }
    }
}
