/*
 * Shows the news list from NewsVM with a loading overlay, after applying a stored display
 * language. onCreate sets the locale before setContentView so that the inflated layout and string
 * lookups use it. It then gets the ViewModel, wires the observers in bindViews and sets up the
 * toolbar. allNewsLiveData refills newsList, which NewsAdapter holds by reference, and isLoading
 * shows or hides progressOverlay. Window insets pad the root at the top and the list at the
 * bottom.
 */
package com.example.habib.metermarkcustomer.activities.news

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.appUtils.nonNullObserve
import com.example.habib.metermarkcustomer.db.entities.News
import kotlinx.android.synthetic.main.activity_news.*
import java.util.Locale

class NewsActivity : AppCompatActivity() {

    /**
     * Scoped to this activity through ViewModelProvider(this).
     */
    private lateinit var newsVM: NewsVM
    private val newsList = mutableListOf<News>()
    private lateinit var adapter: NewsAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val sharedPreferences = applicationContext.getSharedPreferences(
            "languageSettings",
            MODE_PRIVATE
        )

        // The first read uses "" as its default. When it gives null or empty, a second read with
        // "ne" as its default supplies "ne" when the key has never been written.
        val language = sharedPreferences.getString("language", "")
        if (language.isNullOrEmpty()) {
            val lan = sharedPreferences.getString("language", "ne")
            println("lan::: $lan")
            setLocate(this, lan!!)
        }
        else{
            println("lan::: $language")
            setLocate(this, language)
        }



        setContentView(R.layout.activity_news)

        newsVM = ViewModelProvider(this).get(NewsVM::class.java)


        bindViews()
        setupToolbar()
    }

    /**
     * Makes lang the JVM default locale, pushes it into this context's resource configuration,
     * then stores lang under "language" so the next launch reads the same value.
     */
    private fun setLocate(context: Context, lang: String) {
        val locale = Locale(lang)
        Locale.setDefault(locale)

        val config = Configuration()
        // Only the locale is set on the new Configuration before it is applied.
        config.locale = locale

        context.resources.updateConfiguration(config, context.resources.displayMetrics)
        context.resources.updateConfiguration(config, context.resources.displayMetrics)


        val sharedPreferences = context.getSharedPreferences(
            "languageSettings",
            Context.MODE_PRIVATE
        )
        // apply() writes the preference asynchronously and does not block onCreate.
        sharedPreferences.edit().putString("language", lang).apply()

    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        // setSupportActionBar has just installed the toolbar, so the action bar is set here; the
        // !! would throw if it were not.
        supportActionBar!!.apply {
            title = getString(R.string.news_and_update)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // These flags let content draw under the navigation bar, so the inset listener below
        // restores the spacing by hand.
        rootView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

        // The top inset pads rootView so the toolbar clears the status bar. The bottom inset pads
        // only rvNews, so the list scrolls under the navigation bar while its last item can still
        // rise above it.
        rootView.setOnApplyWindowInsetsListener { _, windowInset ->
            rvNews.setPadding(
                rvNews.paddingLeft,
                rvNews.paddingTop,
                rvNews.paddingRight,
                windowInset.systemWindowInsetBottom
            )
            rootView.setPadding(
                rootView.paddingLeft,
                windowInset.systemWindowInsetTop,
                rootView.paddingRight,
                rootView.paddingBottom
            )
            windowInset

        }
    }

    private fun bindViews() {

        // Observers bound to the activity receive values only while it is at least started.
        newsVM.isLoading.nonNullObserve(this) { isLoad ->
            if (isLoad) {
                progressOverlay.visibility = View.VISIBLE
            } else {
                progressOverlay.visibility = View.GONE
            }
        }

        adapter = NewsAdapter(this, newsList)
        rvNews.layoutManager = LinearLayoutManager(this)

        rvNews.adapter = adapter

        // newsList is cleared and refilled in place because the adapter keeps this same list
        // instance.
        newsVM.allNewsLiveData.nonNullObserve(this) {
            newsList.clear()
            newsList.addAll(it)
            adapter.notifyDataSetChanged()
        }
    }


    /**
     * Up/Home acts like Back; every other item is also reported as handled by returning true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to the action bar's Up/Home button
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return true
    }
}
