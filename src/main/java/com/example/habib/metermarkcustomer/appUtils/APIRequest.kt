/*
 * Routes Volley JSON requests through one subclass: both constructors pass the URL through
 * backendUrl, which may redirect the host, and log the caller's URL. Parsing stays with
 * JsonObjectRequest, and the parsed result is logged before delivery. Each request sends Basic
 * authorization plus a User header chosen by the user flag, read from default preferences only
 * when the headers are built.
 */
package com.example.habib.metermarkcustomer.appUtils

import android.content.Context
import android.util.Log

import androidx.preference.PreferenceManager

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest

import org.json.JSONObject

class APIRequest : JsonObjectRequest {

    /**
     * Set once by either constructor; only getHeaders reads it.
     */
    private val user: Boolean

    private val context: Context

    constructor(context:Context, method:Int, url:String, user: Boolean, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener):super(method, backendUrl(url), listener, errorListener)
    {
        this.user = user
        this.context = context
        Log.d("URL", url)
    }

    /**
     * Same as above, but jsonRequest is sent as the request body.
     */
    constructor(context: Context, method: Int, url: String, user: Boolean, jsonRequest: JSONObject, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) : super(method, backendUrl(url), jsonRequest, listener, errorListener) {
        this.user = user
        this.context = context
        Log.d("URL", url)
    }

    override fun parseNetworkResponse(response: NetworkResponse?): Response<JSONObject> {
        val parsed = super.parseNetworkResponse(response)
        Log.d("RESPONSE: ", parsed.result.toString())
        return parsed
    }

    /**
     * A missing stored user yields an empty header, not an exception.
     */
    override fun getHeaders(): Map<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        headers["Authorization"] = "Basic <BASIC_AUTH_TOKEN>"
        // Logged-in requests send the stored organization user, others a fixed demo user
        headers["User"] = if(user) PreferenceManager.getDefaultSharedPreferences(context).getString(AppText.organizationUser,"")!! else "<USER_CREDENTIALS>"
        return headers
    }

    override fun getBodyContentType(): String {
        return "application/json; charset=utf-8"
    }

    companion object {
        /** Where the system property `backend.url` is set, the URL's scheme and host are swapped for it; the path stays. */
        @JvmStatic
        fun backendUrl(url: String): String {
            val base = System.getProperty("backend.url") ?: return url
            return base.trimEnd('/') + url.replaceFirst(Regex("^[a-z]+://[^/]+"), "")
        }
    }

}
