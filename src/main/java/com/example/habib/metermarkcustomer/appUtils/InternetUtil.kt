/*
 * A lazy singleton: the application from the first get call is kept, and later calls return that
 * instance whatever they pass.
 */
package com.example.habib.metermarkcustomer.appUtils

import android.app.Application

class InternetUtil private constructor(val application: Application) {
    companion object {
        private var instance: InternetUtil? = null

        fun get(application: Application): InternetUtil =
            instance ?: InternetUtil(application).also { instance = it }
    }
}
