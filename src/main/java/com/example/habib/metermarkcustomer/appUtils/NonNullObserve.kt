/*
 * Offers the null-skipping observe both as an extension and as a plain function that takes the
 * LiveData first.
 */
package com.example.habib.metermarkcustomer.appUtils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

// Observes the live data, skipping null values
fun <T> LiveData<T>.nonNullObserve(owner: LifecycleOwner, observer: (T) -> Unit) {
    observe(owner, Observer { it?.let(observer) })
}

/**
 * Both functions compile to the same JVM signature, so this one needs another JVM name.
 */
@JvmName("nonNullObserveData")
fun <T> nonNullObserve(data: LiveData<T>, owner: LifecycleOwner, observer: (T) -> Unit) {
    data.nonNullObserve(owner, observer)
}
