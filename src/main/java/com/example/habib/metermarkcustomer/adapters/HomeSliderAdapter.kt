/*
 * Supplies a ViewPager with a fixed set of drawable slides and can turn them automatically.
 * instantiateItem inflates slide_show, sets the drawable for the position, adds the view to the
 * container and returns that view as the page key. isViewFromObject compares against that key and
 * destroyItem removes it. setTimer starts a java.util.Timer whose thread posts a page-turning
 * Runnable to the handler every 3000 ms, and it cancels the timer once the pager leaves the
 * window.
 */
package com.example.habib.metermarkcustomer.adapters

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.example.habib.metermarkcustomer.R

import java.util.Timer
import java.util.TimerTask

class HomeSliderAdapter (context: Context) : PagerAdapter(){


    private val inflater = LayoutInflater.from(context)
    /**
     * Handler() binds to the looper of the thread that builds the adapter, so posted page changes
     * run there rather than on the timer thread.
     */
    private val handler = Handler()
    /**
     * Array order is display order, so the second page shows home_slider_img_4.
     */
    private val images = intArrayOf(
        R.drawable.home_slider_img_1,R.drawable.home_slider_img_4, R.drawable.home_slider_img_2,
        R.drawable.home_slider_img_3, R.drawable.home_slider_img_5
    )

    override fun getCount(): Int {
        return images.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The page key is the inflated root view itself; the cast assumes slide_show's root is a
        // LinearLayout.
        return view == (obj as LinearLayout)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = inflater.inflate(R.layout.slide_show, container, false)
        val img = view.findViewById<ImageView>(R.id.slideShow)
        img.setImageResource(images[position])
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as LinearLayout)
    }


    fun setTimer(myPager: ViewPager, numPages: Int, curPage: Int){
        val  SPLASH_TIME_OUT:Long = 100 // initial delay in ms

        // The Runnable keeps its own counter across runs. With numPages 5 and curPage 3, it shows
        // pages 3 and 4, then sees 5, resets to 0 and shows page 0.
        val Update: Runnable = object : Runnable {
            var NUM_PAGES = numPages
            var currentPage = curPage
            override fun run() {
                if (currentPage == NUM_PAGES) {
                    currentPage = 0
                }
                myPager.setCurrentItem(currentPage++, true)
            }
        }


        val timer = Timer() // This will create a new Thread
        timer.schedule(object : TimerTask() { // task to be scheduled
            override fun run() {
                // The timer thread only posts; the pager itself is changed on the handler's
                // thread.
                handler.post(Update)
            }
        }, SPLASH_TIME_OUT, 3000)
        // the timer ends with the pager's screen
        myPager.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) = timer.cancel()
        })
    }

}
