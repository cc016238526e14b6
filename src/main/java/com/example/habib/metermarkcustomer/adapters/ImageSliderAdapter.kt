/*
 * Feeds an image slider from a list of image address strings, one slide per string. Each holder
 * keeps its ImageView, and binding loads the string at that position with Picasso. fit scales the
 * image to the view's measured size and centerCrop fills the view, cropping any overflow.
 */
package com.example.habib.metermarkcustomer.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.example.habib.metermarkcustomer.R
import com.smarteist.autoimageslider.SliderViewAdapter
import com.squareup.picasso.Picasso

class ImageSliderAdapter(private val imageList: List<String>) :
    SliderViewAdapter<ImageSliderAdapter.SliderAdapterVH>() {

    inner class SliderAdapterVH(itemView: View) : ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.iVSliderItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup): SliderAdapterVH {
        val inflate: View =
            LayoutInflater.from(parent.context).inflate(R.layout.row_slider_image, null)
        return SliderAdapterVH(inflate)
    }

    override fun onBindViewHolder(viewHolder: SliderAdapterVH, position: Int) {
        val item = imageList[position]
        Picasso.get()
            .load(item)
            .fit()
            .centerCrop()
            .into(viewHolder.imageView)
    }

    override fun getCount(): Int {
        return imageList.size
    }
}
