/*
 * Renders one feature's HTML message in a WebView, using the ID and DATA arguments that
 * SalientFeaturesActivity puts in its bundle.
 */
package com.example.habib.metermarkcustomer.activities.aboutsalient

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.example.habib.metermarkcustomer.R
import kotlinx.android.synthetic.main.fragment_about_us.*

class WebViewFragment : Fragment() {
    private var aboutId = 0
    private var data = ""
    private lateinit var aboutUsVM: AboutUsVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        aboutUsVM = ViewModelProvider(requireActivity()).get(AboutUsVM::class.java)
        aboutId = requireArguments().getInt("ID")
        // If DATA is missing or null, this throws NullPointerException.
        data = requireArguments().getString("DATA")!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_about_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With a null base URL, the page loads as about:blank, so relative links and resources in
        // the HTML won't resolve.
        wvAboutInfo.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null)
    }
}
