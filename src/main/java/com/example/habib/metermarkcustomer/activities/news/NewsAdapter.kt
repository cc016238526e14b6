/*
 * Binds News items into cards showing the header, an image loaded with Picasso and the message
 * rendered from HTML. The adapter reads the list it was given on every call, so its owner can
 * change that list and then call notifyDataSetChanged. Tapping a card starts NewsDetailsActivity
 * with the item's fields passed as string extras under fixed keys, which that activity reads back.
 */
package com.example.habib.metermarkcustomer.activities.news

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.db.entities.News
import com.squareup.picasso.Picasso

class NewsAdapter(private val context: Context, private val newsList: List<News>) :
    RecyclerView.Adapter<NewsAdapter.NewsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {

        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_news_new_ui, parent, false)
        return NewsViewHolder(view)
    }

    override fun getItemCount(): Int {
        return newsList.size
    }

    override fun onBindViewHolder(holder: NewsViewHolder, position: Int) {
        val news = newsList[position]

        holder.tVNewsTitle.text = news.header
        // ic_launcher is shown while the image loads and stays if loading fails.
        Picasso.get()
            .load(news.imageUrl)
            .placeholder(R.drawable.ic_launcher)
            .error(R.drawable.ic_launcher)
            .into(holder.iVNewsIcon)

        // From API 24 (N) on, the overload with flags is used in compact mode; older versions fall
        // back to the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.tVMessage.text =
                Html.fromHtml(news.message,Html.FROM_HTML_MODE_COMPACT)
        }
        else {
            holder.tVMessage.text =
                Html.fromHtml(news.message)
        }

        // The keys must match those read in NewsDetailsActivity.getIntentData. The date text is
        // newsDate, two spaces, then newsTime.
        holder.cVNews.setOnClickListener {
            val intent = Intent(context, NewsDetailsActivity::class.java)
            intent.putExtra("header", news.header)
            intent.putExtra("message", news.message)
            intent.putExtra("dateAndTime", news.newsDate + "  " + news.newsTime)
            intent.putExtra("createdBy", news.createdBy)
            intent.putExtra("imageUrl", news.imageUrl)
            context.startActivity(intent)
        }

    }


    /**
     * Looks up the four row views once per inflated row, so binding does no findViewById calls.
     */
    class NewsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var tVNewsTitle: TextView = view.findViewById(R.id.tVNewsTitle)
        var tVMessage: TextView = view.findViewById(R.id.tVMessage)
        var iVNewsIcon: ImageView = view.findViewById(R.id.iVNewsIcon)
        var cVNews: CardView = view.findViewById(R.id.cVNews)

    }


}
