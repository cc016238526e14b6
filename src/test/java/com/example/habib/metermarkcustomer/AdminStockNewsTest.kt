/*
 * Checks the admin stock and news screens, each opened through the shared admin login step. Stock
 * rows are read as text lists, and item turns them into label-to-value maps, so assertions name
 * fields rather than positions. Dates come from the same BS picker as the reports. The news tests
 * fill the form and supply a picture through the cropper's chain of results. They then check
 * either the validation messages or that the published item appears in the public news list with
 * its extras.
 */
package com.example.habib.metermarkcustomer

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.example.habib.metermarkcustomer.AdminSteps.adminOpens
import com.example.habib.metermarkcustomer.AdminSteps.pick
import com.example.habib.metermarkcustomer.AdminSteps.rows
import com.example.habib.metermarkcustomer.AdminSteps.texts
import com.example.habib.metermarkcustomer.TestSupport.app
import com.example.habib.metermarkcustomer.TestSupport.launch
import com.example.habib.metermarkcustomer.TestSupport.nextStarted
import com.example.habib.metermarkcustomer.TestSupport.settle
import com.example.habib.metermarkcustomer.TestSupport.todayBs
import com.example.habib.metermarkcustomer.TestSupport.waitFor
import com.example.habib.metermarkcustomer.activities.news.NewsActivity
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.LocalDate
import java.util.Locale

/** J35-J36: stock reports and news publishing, after an admin login. */
@RunWith(RobolectricTestRunner::class)
class AdminStockNewsTest {

    /**
     * Returns the message of the newest dialog when it is an AlertDialog. It returns null when no
     * dialog was shown or the dialog is another kind, so a comparison with a text fails rather
     * than throwing.
     */
    private fun alert() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** The shown row of [list] for the item [name], as its labels and values. */
    private fun item(root: View, list: Int, name: String) =
        rows(root, list).firstOrNull { it[0] == name }?.drop(1)?.chunked(2)?.associate { it[0] to it[1] }

    @Test
    fun closingStockOfEveryItemWithSearch() {
        val stock = adminOpens(R.id.lLStockReport)
        val root = stock.window.decorView
        // The list loads after the screen opens, so the test waits until the pipe row is laid out.
        assertTrue(waitFor { item(root, R.id.rVStockSummary, "HDPE Pipe 20mm") != null })
        // Amount is quantity times rate: 540.0 × 85.0 = 45900.0.
        assertEquals(mapOf("Code" to "PIPE-20", "Category" to "Pipes", "Sub category" to "HDPE", "Quantity" to "540.0", "Rate" to "85.0", "Amount" to "45900.0"),
            item(root, R.id.rVStockSummary, "HDPE Pipe 20mm"))
        stock.findViewById<View>(R.id.iVSearch).performClick()
        stock.findViewById<EditText>(R.id.eTSearch).setText("water")
        // "water" finds a capitalised name, so the search ignores case, and it leaves only the
        // meter row.
        assertTrue(waitFor { rows(root, R.id.rVStockSummary).map { it[0] } == listOf("Water Meter 1/2 inch") })
        // 70200.0 over 39.0 gives a rate of 1800.0 per meter.
        assertEquals(listOf("39.0", "70200.0"), item(root, R.id.rVStockSummary, "Water Meter 1/2 inch")!!.let { listOf(it["Quantity"], it["Amount"]) })
    }

    @Test
    fun stockDetailSummaryForTodayThenAPickedBsRangeAndAReversedRangeRefused() {
        val stock = adminOpens(R.id.lLStockDetailSummary)
        val root = stock.window.decorView
        val from = stock.findViewById<TextView>(R.id.tVDateFrom)
        val to = stock.findViewById<TextView>(R.id.tVDateTo)
        // Gives the named row's values for the given labels, in that order. It is null while the
        // row is absent, and a missing label gives a null inside the list.
        val shown = { name: String, labels: List<String> -> item(root, R.id.rVStockDetails, name)?.let { row -> labels.map { row[it] } } }
        // today's BS date; the app's default language, Nepali, writes its digits below 10 in Devanagari
        assertEquals(String.format(Locale.ROOT, "%d-%02d-%02d", todayBs.year, todayBs.month + 1, todayBs.day), from.text.map { if (it in '०'..'९') '0' + (it - '०') else it }.joinToString(""))
        // today's moves alone: the stock before today less today's use is what is left
        assertTrue(waitFor { shown("HDPE Pipe 20mm", listOf("Opening stock", "Consumed", "Available"))?.map { it!!.toDouble() }?.let { (before, used, left) -> left == 540.0 && before - used == left } == true })

        stock.findViewById<View>(R.id.lLDateFrom).performClick()
        settle(300)
        pick(2083, 6, 1)
        // Only the padded month and day are in Devanagari; the year keeps ASCII digits.
        assertEquals("2083-०६-०१", from.text)
        stock.findViewById<View>(R.id.btnLoad).performClick()
        // Over the picked range, 700 opening less 160 consumed leaves 540, the same closing stock
        // the stock report shows.
        assertTrue(waitFor { shown("HDPE Pipe 20mm", listOf("Opening stock", "Consumed", "Available")) == listOf("700.0", "160.0", "540.0") })
        stock.findViewById<View>(R.id.iVSearch).performClick()
        stock.findViewById<EditText>(R.id.eTSearch).setText("water")
        // Sales reduce stock and returns add it back: 45 − 7 + 1 = 39, the closing quantity in the
        // stock report.
        assertTrue(waitFor { shown("Water Meter 1/2 inch", listOf("Opening stock", "Sales", "Sales return", "Available")) == listOf("45.0", "7.0", "1.0", "39.0") })

        stock.findViewById<View>(R.id.lLDateTo).performClick()
        settle(300)
        pick(2083, 5, 1)
        stock.findViewById<View>(R.id.btnLoad).performClick()
        // A To date earlier than From is refused. The alert appears, To is reset to its Date
        // placeholder and the overlay stays hidden.
        assertEquals("From date must be earlier than To date", alert())
        assertEquals("Date", to.text)
        assertEquals(View.GONE, stock.findViewById<View>(R.id.progressOverlay).visibility)
        stock.findViewById<View>(R.id.btnLoad).performClick()
        // With To cleared, a second Load asks for a date instead.
        assertEquals("Please select a date", alert())
        assertEquals(View.GONE, stock.findViewById<View>(R.id.progressOverlay).visibility)
    }

    @Test
    fun publishedNewsWithAPictureShowsInThePublicNewsList() {
        val news = adminOpens(R.id.lLNews)
        // The nanosecond suffix keeps the header unique, so the lookup in the public list matches
        // only this upload even if earlier ones exist.
        val header = "Reservoir cleaning " + System.nanoTime()
        news.findViewById<EditText>(R.id.eTNewsTitle).setText(header)
        news.findViewById<EditText>(R.id.eTNewsBody).setText("Supply stops on Poush 10 from 10 AM to 2 PM.")
        news.findViewById<View>(R.id.btnTakePic).performClick()
        // The picture button starts the cropper for a result, and the cropper is built from that
        // same intent.
        val crop = shadowOf(news).nextStartedActivityForResult
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
        val picture = File(app.cacheDir, "reservoir.png")
        picture.outputStream().use { Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The cropper's own request is answered with the PNG file's URI. The cropper's result is
        // then passed back to the news screen as the answer to its first request.
        shadowOf(cropper).receiveResult(shadowOf(cropper).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        shadowOf(news).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)

        news.findViewById<View>(R.id.btnSubmitNews).performClick()
        // The upload runs asynchronously. The success alert must be confirmed before the screen
        // finishes.
        assertTrue(waitFor { alert() == "News uploaded successfully" })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(100)
        assertTrue(news.isFinishing)
        val list = launch(NewsActivity::class.java)
        assertTrue(waitFor { header in texts(list.findViewById(R.id.rvNews)) })
        // Among the laid-out cards, the one holding this header is clicked, and the intent it
        // starts carries the item's details.
        val rv = list.findViewById<RecyclerView>(R.id.rvNews)
        (0 until rv.childCount).map { rv.getChildAt(it) }.single { header in texts(it) }.findViewById<View>(R.id.cVNews).performClick()
        val opened = nextStarted()!!
        assertEquals("Bikash Shrestha", opened.getStringExtra("createdBy"))
        // dateAndTime is today's ISO date followed by a space and a time.
        assertTrue(opened.getStringExtra("dateAndTime")!!.startsWith(LocalDate.now().toString() + " "))
        // The stored image URL ends in .jpg even though a PNG was supplied.
        assertTrue(opened.getStringExtra("imageUrl")!!.endsWith(".jpg"))
    }

    @Test
    fun emptyHeaderOrBodyAndAMissingPictureAreRefused() {
        val news = adminOpens(R.id.lLNews)
        val title = news.findViewById<EditText>(R.id.eTNewsTitle)
        val body = news.findViewById<EditText>(R.id.eTNewsBody)
        news.findViewById<View>(R.id.btnSubmitNews).performClick()
        // One submit marks both empty fields Required and opens no dialog, so the field checks
        // come before the picture check.
        assertEquals(listOf("Required", "Required"), listOf(title.error, body.error).map { it?.toString() })
        assertEquals(null, ShadowDialog.getLatestDialog())
        title.setText("Office closed")
        body.setText("Closed on Saturday.")
        news.findViewById<View>(R.id.btnSubmitNews).performClick()
        // With text in both fields, the missing picture is reported in an alert.
        assertEquals("Please select an image", alert())
    }
}
