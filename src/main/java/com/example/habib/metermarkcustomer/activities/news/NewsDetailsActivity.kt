/*
 * Shows one news item from Intent extras written by NewsAdapter. The header, creator and combined
 * date text go into TextViews, the image is loaded with Picasso and the message is rendered as
 * HTML through tvBody.loadDataWithBaseURL. The back icon only calls onBackPressed.
 */
package com.example.habib.metermarkcustomer.activities.news

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.example.habib.metermarkcustomer.R
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_news_details.*

class NewsDetailsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_details)
        getIntentData()

        iVBack.setOnClickListener {
            onBackPressed()
        }

    }

    // Each value is nullable, since getStringExtra returns null for a key the intent does not
    // carry.
    private fun getIntentData() {
        val header = intent.getStringExtra("header")
        val message = intent.getStringExtra("message")
        val dateAndTime = intent.getStringExtra("dateAndTime")
        val createdBy = intent.getStringExtra("createdBy")
        val imageUrl = intent.getStringExtra("imageUrl")
        showData(header, message, dateAndTime, createdBy, imageUrl)
    }

    private fun showData(
        header: String?,
        message: String?,
        dateAndTime: String?,
        createdBy: String?,
        imageUrl: String?
    ) {

        // Uses the same placeholder and error image as the list rows.
        Picasso.get()
            .load(imageUrl)
            .placeholder(R.drawable.ic_launcher)
            .error(R.drawable.ic_launcher)
            .into(iVNewsImage)

        tvHeader.text = header
        tVCreatedBy.text = createdBy
        tVCreatedDate.text = dateAndTime

        // With no message extra the body stays empty; otherwise the text is loaded as UTF-8 HTML.
        if (message != null) {
            tvBody.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null)
        }

    }
}
