/*
 * Shows a news list in a RecyclerView above an auto-cycling image slider, with a link to the full
 * news screen. NewsVM supplies the loading flag and the news, and LoginActivityVM supplies the
 * slider images. Both view models are scoped to this fragment. The fragment owns two mutable lists
 * that it passes to the adapters. Observers clear and refill those lists in place and then notify
 * the matching adapter.
 */
package com.example.habib.metermarkcustomer.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.habib.metermarkcustomer.R
import com.example.habib.metermarkcustomer.activities.login.LoginActivityVM
import com.example.habib.metermarkcustomer.activities.news.NewsActivity
import com.example.habib.metermarkcustomer.activities.news.NewsAdapter
import com.example.habib.metermarkcustomer.activities.news.NewsVM
import com.example.habib.metermarkcustomer.adapters.ImageSliderAdapter
import com.example.habib.metermarkcustomer.appUtils.nonNullObserve
import com.example.habib.metermarkcustomer.db.entities.News
import kotlinx.android.synthetic.main.fragment_news.*

class NewsFragment : Fragment() {

    // Passed to NewsAdapter and replaced wholesale by the news observer.
    private var newsList: MutableList<News> = mutableListOf()
    private lateinit var adapter: NewsAdapter
    private lateinit var newsVM: NewsVM
    // Passed to the slider adapter and replaced wholesale by the image observer.
    private val imageList: MutableList<String> = mutableListOf()
    private lateinit var imageSliderAdapter: ImageSliderAdapter
    private lateinit var loginActivityVM: LoginActivityVM
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_news, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Using this fragment as owner gives an instance separate from one held by any activity.
        loginActivityVM = ViewModelProvider(this).get(LoginActivityVM::class.java)
        newsVM = ViewModelProvider(this).get(NewsVM::class.java)
        nonNullObserve(newsVM.isLoading, this, {
            if(it == true) progressOverlay.visibility = View.VISIBLE
            else progressOverlay.visibility = View.GONE
        })
        // The !! throws if the fragment has no context at this point.
        adapter = context?.let { NewsAdapter(it, newsList) }!!
        rvNews.layoutManager = LinearLayoutManager(context)
        rvNews.adapter = adapter

        nonNullObserve(newsVM.allNewsLiveData, this, {
            // Clearing before adding replaces the list rather than appending to it, so three
            // stored items plus two emitted leave two.
            newsList.clear()
            newsList.addAll(it)
            adapter.notifyDataSetChanged()
        })
        imageSliderAdapter = ImageSliderAdapter(imageList)
        svImageSlider.sliderAdapter = imageSliderAdapter
        // Slides advance every 4 seconds and cycle without user input.
        svImageSlider.scrollTimeInSec = 4
        svImageSlider.isAutoCycle = true
        svImageSlider.startAutoCycle()

        nonNullObserve(loginActivityVM.imageLiveData, this, {
            imageList.clear()
            imageList.addAll(it)
            imageSliderAdapter.notifyDataSetChanged()
        })
        tVViewAll.setOnClickListener {
            val intent = Intent(activity, NewsActivity::class.java)
            // The !! throws if the fragment is detached when the click arrives.
            activity!!.startActivity(intent)
        }


    }

}
