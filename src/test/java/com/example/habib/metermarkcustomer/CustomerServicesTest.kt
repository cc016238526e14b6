/*
 * Robolectric tests that drive the customer screens for the account statement, reading history,
 * self reading upload, complaints and the notification inbox against the HTTP backend at
 * server.baseUrl(). Each test first writes a logged-in customer into SharedPreferences with
 * loginAs. It then launches a screen through TestSupport.launch, uses waitFor or settle to let
 * asynchronous loads finish, and reads back what a user would see through texts, rows or the
 * latest dialog. Uploads and complaints are also checked on the backend side, by fetching the
 * stored records with backend(path).
 */
package com.example.habib.metermarkcustomer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.example.habib.metermarkcustomer.TestSupport.app
import com.example.habib.metermarkcustomer.TestSupport.launch
import com.example.habib.metermarkcustomer.TestSupport.prefs
import com.example.habib.metermarkcustomer.TestSupport.server
import com.example.habib.metermarkcustomer.TestSupport.settle
import com.example.habib.metermarkcustomer.TestSupport.todayBs
import com.example.habib.metermarkcustomer.TestSupport.waitFor
import com.example.habib.metermarkcustomer.activities.customer.ComplaintActivity
import com.example.habib.metermarkcustomer.activities.customer.NotificationActivity
import com.example.habib.metermarkcustomer.activities.customer.StatementReadingsActivity
import com.example.habib.metermarkcustomer.activities.upload.MeterReadingUploadActivity
import com.example.habib.metermarkcustomer.appUtils.AppText
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

/** J10-J13, J16: the customer's statement, reading history, self reading upload, complaint and notification inbox. */
@RunWith(RobolectricTestRunner::class)
class CustomerServicesTest {

    /** The login state as LoginActivityVM stores it from the backend's organizationUser and login answers. */
    private fun loginAs(id: Int, customerNo: String, oldSystemId: String) {
        // Built from server.baseUrl(), so the photo address points at the same backend the screens
        // call.
        val photoUrl = server.baseUrl() + "/images/customer/$id.png"
        // The whole login answer is serialized into "userDetail", and the same fields are written
        // again as separate keys below, so the two copies must carry the same values.
        val detail = JSONObject(mapOf("status" to 1, "customerId" to id, "customerNo" to customerNo, "oldSystemId" to oldSystemId,
            "photoUrl" to photoUrl, "water" to true, "message" to "Login successful"))
        // commit() writes synchronously, so the activity launched right after loginAs already sees
        // these keys.
        prefs.edit().putString("userDetail", detail.toString()).putInt("customerId", id).putString("customerNo", customerNo)
            .putString("oldSystemId", oldSystemId).putString("photoUrl", photoUrl).putBoolean("water", true)
            .putBoolean("isLoggedIn", true).putString("organizationUser", "ratnanagar-app-41").putString("merchantId", "EPAYTEST-41")
            .putString("merchantSecret", "esewa-secret-41").commit()
    }

    /**
     * Depth-first walk that keeps each TextView with isShown() true, which also requires every
     * ancestor to be visible. Hidden labels therefore never appear in a row. Buttons and EditTexts
     * count, because they are TextViews.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else if (view is TextView && view.isShown) listOf(view.text.toString()) else emptyList()

    /** Every row of the list as its visible texts, scrolling through it as a user would. */
    private fun rows(list: RecyclerView): List<List<String>> = (0 until list.adapter!!.itemCount).map {
        // Scrolling to each position makes the RecyclerView bind that row, and settle(100) lets
        // layout run. Without both steps findViewHolderForAdapterPosition can return null and the
        // !! throws.
        list.scrollToPosition(it)
        settle(100)
        texts(list.findViewHolderForAdapterPosition(it)!!.itemView)
    }

    /**
     * When there is no AlertDialog the safe calls give null, and toString() turns that into the
     * text "null". A missing dialog therefore fails the equality check instead of throwing.
     */
    private fun dialogText() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text.toString()

    /** Presses the latest dialog's positive button and lets its handler run. */
    private fun ok() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The wait lets the button's handler finish, for example finishing the activity, before
        // the caller checks isFinishing.
        settle(200)
    }

    /**
     * Reads backend state directly, bypassing the app. For example, backend("reading/104") fetches
     * the readings stored for customer 104 under the fixed customer resource path.
     */
    private fun backend(path: String) = URL(server.baseUrl() + "/WaterTariffSystem-web/webresources/customer/" + path).readText()

    @Test
    fun statementListsTheCustomersTransactionsWithTheirDetailRows() {
        loginAs(102, "1002", "RN-0102")
        // listType 0 selects the account statement. The reading history test below uses 1 on the
        // same activity.
        val screen = launch(StatementReadingsActivity::class.java, Intent().putExtra("listType", 0).putExtra("title", "Account statement"))
        val list = screen.findViewById<RecyclerView>(R.id.rVReadingStatementList)
        // waitFor returns whether the condition came true in time. Asserting it makes a load that
        // never finishes fail here and not later.
        assertTrue(waitFor { list.adapter != null })
        val rows = rows(list)
        // More than 20 rows means rows(list) had to scroll past the first screen to reach them
        // all.
        assertTrue(rows.size > 20)
        // `in rows` needs one whole row to equal this list exactly, at any position. A paid
        // transaction's row carries its detail lines, here a discount, after its own amount.
        assertTrue(listOf("2026-06-20", "1980.0", "# Paid by Bank Deposit", "Unit :", "56", "Rs. 1980.00", "# Discount", "Unit :", "0", "Rs. 20.00") in rows)
        assertTrue(listOf("2026-03-01", "800.0", "# Meter replacement charge", "Unit :", "0", "Rs. 800.00") in rows)
    }

    @Test
    fun readingHistoryShowsPaidAndUnpaidReadingsAndTheNextReadingDate() {
        loginAs(102, "1002", "RN-0102")
        val screen = launch(StatementReadingsActivity::class.java, Intent().putExtra("listType", 1).putExtra("title", "Reading history"))
        val list = screen.findViewById<RecyclerView>(R.id.rVReadingStatementList)
        assertTrue(waitFor { list.adapter != null })
        // The header above the list shows the current reading month and the next reading date,
        // both in Bikram Sambat.
        assertEquals(listOf("Current reading", "Poush 2083", "Next reading date", "2083-10-02"), texts(screen.findViewById(R.id.lLReadingData)))
        val rows = rows(list)
        assertEquals(14, rows.size)
        // Row 0 is an unpaid reading, so its payment field reads "Not Paid". A paid row ends with
        // its payment date instead, as the next assertion shows.
        assertEquals(listOf("Poush 2083", "Reading date", "2026-12-18", "Previous unit", "2716", "Current unit", "2736", "Consumed unit", "20",
            "Tariff amount", "Rs. 600.00", "Payment", "Not Paid"), rows[0])
        assertEquals("Paid on 2026-12-18", rows[1].last())
    }

    @Test
    fun withoutInternetTheListScreenSaysSoAndCloses() {
        loginAs(101, "1001", "RN-0101")
        // With no active network the connectivity check fails, so the screen shows the no-internet
        // dialog and finishes at once. That is why no waitFor is needed.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val screen = launch(StatementReadingsActivity::class.java, Intent().putExtra("listType", 0))
        assertEquals(AppText.NO_INTERNET_MESSAGE_MESSAGE, dialogText())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun selfReadingWithPhotoIsUploadedAndStoredAfterMissingFieldsAreRefused() {
        loginAs(104, "1004", "RN-0204")
        val upload = launch(MeterReadingUploadActivity::class.java)
        val submit = upload.findViewById<Button>(R.id.btnSubmitReading)
        val month = upload.findViewById<Spinner>(R.id.spinnerMonth)
        val reading = upload.findViewById<EditText>(R.id.eTMeterReading)
        assertEquals("1004", upload.findViewById<TextView>(R.id.tVCustomerNumber).text.toString())
        // Submitting with both fields empty sets both errors in one pass and opens no dialog.
        submit.performClick()
        assertEquals("Required", reading.error)
        // A Spinner has no error of its own, so the month error is set on its selected item's
        // TextView.
        assertEquals("Please Select Reading Month", (month.selectedView as TextView).error)
        assertNull(ShadowDialog.getLatestDialog())
        reading.setText("12")
        // The last check of this test expects this selection to be stored as the month "Poush".
        month.setSelection(9)
        submit.performClick()
        // Once both fields are filled, a missing photo is refused with a dialog instead of field
        // errors.
        assertEquals("Please take a photo of the meter", dialogText())

        // The photo button starts the cropper for a result. The test builds that cropper from the
        // same intent and answers the picker that the cropper starts with a file URI to an
        // 800x1200 PNG. It then hands the cropper's result code and intent back to the upload
        // screen.
        upload.findViewById<Button>(R.id.btnTakePic).performClick()
        val toCropper = shadowOf(upload).nextStartedActivityForResult
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, toCropper.intent).setup().get()
        val picked = File(app.cacheDir, "meter.png")
        picked.outputStream().use { Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(cropper).receiveResult(shadowOf(cropper).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        shadowOf(upload).receiveResult(toCropper.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        // The source image is 800 pixels wide and the preview is 400, so the screen scales the
        // picked image down by half.
        assertEquals(400, (upload.findViewById<ImageView>(R.id.iVImage).drawable as BitmapDrawable).bitmap.width)
        submit.performClick()
        assertTrue(waitFor { dialogText() == "Reading uploaded successfully" })
        ok()
        assertTrue(upload.isFinishing)
        // The first stored reading for customer 104 is the one just uploaded.
        val stored = JSONObject(backend("reading/104")).getJSONArray("readings").getJSONObject(0)
        // The year is today's Bikram Sambat year and currentUnit is the typed 12, which confirms
        // that the form values, not defaults, reached the backend.
        assertEquals(listOf(todayBs.year.toString(), "Poush", 12), listOf(stored.getString("year"), stored.getString("month"), stored.getInt("currentUnit")))
    }

    @Test
    fun complaintIsPostedStoredAndKeptAfterAnEmptyDetailIsRefused() {
        loginAs(102, "1002", "RN-0102")
        val complaint = launch(ComplaintActivity::class.java)
        val types = complaint.findViewById<Spinner>(R.id.spinnerFeedbackType)
        // The complaint types load asynchronously, so the adapter is null until they arrive.
        assertTrue(waitFor { types.adapter != null })
        // Position 0 is the placeholder prompt, so setSelection(2) below picks "Leakage".
        assertEquals(listOf("Select complaint type", "No water supply", "Leakage", "Meter problem", "Billing issue"),
            (0 until types.adapter.count).map { types.adapter.getItem(it) })
        types.setSelection(2)
        val submit = complaint.findViewById<Button>(R.id.buttonSubmitComplaint)
        val detail = complaint.findViewById<EditText>(R.id.editTextComplaintDetail)
        submit.performClick()
        assertEquals("Required", detail.error)
        // Some earlier dialog must exist here, or getLatestDialog() returns null and this line
        // throws. It must not be showing, so the refused submit left nothing open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        detail.setText("Water is muddy since yesterday.")
        complaint.findViewById<Button>(R.id.buttonTakePic).performClick()
        val camera = shadowOf(complaint).nextStartedActivityForResult
        // The photo button uses the system camera intent, whose result carries a small bitmap in
        // the "data" extra. The reply below imitates that.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        shadowOf(complaint).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)))
        submit.performClick()
        assertTrue(waitFor { dialogText() == "Your feedback has been sent" })
        ok()
        assertTrue(complaint.isFinishing)
        // The complaint is also kept locally as a JSON array under "savedFeedback", and this reads
        // its first entry.
        val saved = JSONArray(prefs.getString("savedFeedback", null)).getJSONObject(0)
        assertEquals(listOf("Leakage", "Water is muddy since yesterday.", false), listOf(saved.getString("complaint_type"), saved.getString("detail"), saved.getBoolean("solved")))
        val posted = JSONObject(backend("feedback/102")).getJSONArray("complaint")
        // The local copy and the backend record are matched by notification_id, not by position.
        assertTrue((0 until posted.length()).any { posted.getJSONObject(it).getString("notification_id") == saved.getString("notification_id") })
    }

    /**
     * requireView() throws for a fragment without a view. Callers destructure the first two
     * fragments as the info tab and the feedback tab.
     */
    private fun pages(screen: NotificationActivity) = screen.supportFragmentManager.fragments.map { it.requireView() }

    @Test
    fun notificationsListStoredPushesAndTheRefreshedComplaints() {
        loginAs(101, "1001", "RN-0101")
        // Two pushes are stored, "Supply cut" first and then "New tariff". The list is expected to
        // show them in the opposite order, the later-dated one first.
        val notes = JSONArray().put(JSONObject().put("type", 1).put("title", "Supply cut").put("body", "No supply on Poush 5 in Tandi.").put("date", "16 Dec 2026"))
            .put(JSONObject().put("type", 1).put("title", "New tariff").put("body", "The new tariff applies from Magh.").put("date", "17 Dec 2026"))
        val own = JSONObject().put("detail", "Low pressure.").put("notification_id", "1001-1797000000000").put("date", "10 Dec 2026").put("solved", false).put("complaint_type", "Leakage")
        // Both stored lists are committed before launch, so the inbox reads them on its first
        // load.
        prefs.edit().putString("savedNotification", notes.toString()).putString("savedFeedback", JSONArray().put(own).toString()).commit()
        val screen = launch(NotificationActivity::class.java, Intent().putExtra("intentType", 0))
        settle()
        val (info, feedback) = pages(screen)
        val infoList = info.findViewById<RecyclerView>(R.id.rVNotification)
        assertEquals(listOf(listOf("New tariff", "The new tariff applies from Magh.", "17 Dec 2026"), listOf("Supply cut", "No supply on Poush 5 in Tandi.", "16 Dec 2026")), rows(infoList))
        assertEquals(listOf(listOf("Leakage", "Low pressure.", "10 Dec 2026")), rows(feedback.findViewById(R.id.rVNotification)))
        // The feedback tab's button refreshes the complaints from the backend. Solved entries then
        // end with "Solved", while unsolved ones have only three texts.
        feedback.findViewById<View>(R.id.fabFeedback).performClick()
        settle()
        val refreshed = rows(feedback.findViewById(R.id.rVNotification))
        assertTrue(listOf("Leakage", "Pipe leaking near the meter box.", "12 Sep 2026", "Solved") in refreshed)
        assertTrue(listOf("No water supply", "No water since this morning.", "03 Nov 2026") in refreshed)
        // Position 1 is "Supply cut" after the reversal, and tapping it opens a dialog with its
        // body.
        infoList.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        settle(200)
        assertEquals("No supply on Poush 5 in Tandi.", dialogText())
    }

    @Test
    fun emptyInboxSaysThereIsNothingYet() {
        // This test stores no notes and no feedback, so both tabs should start empty.
        loginAs(103, "1003", "RN-0203")
        val screen = launch(NotificationActivity::class.java, Intent().putExtra("intentType", 0))
        settle()
        val (info, feedback) = pages(screen)
        assertEquals("No notifications yet", info.findViewById<TextView>(R.id.tVInfo).text.toString())
        assertEquals("You have not posted any feedback yet", feedback.findViewById<TextView>(R.id.tVInfo).text.toString())
        // leaving the feedback tab before its refresh answers
        val page = screen.supportFragmentManager.fragments[1]
        // The refresh starts, and then the feedback fragment is removed synchronously with
        // commitNow() before its answer arrives. The test passes only if the late answer does not
        // crash the fragment that has been taken away.
        feedback.findViewById<View>(R.id.fabFeedback).performClick()
        screen.supportFragmentManager.beginTransaction().remove(page).commitNow()
        settle()
        assertTrue(!page.isAdded)
    }
}
