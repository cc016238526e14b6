/*
 * Three-state enum of loading, success and failure, where declaration order fixes each value's
 * ordinal.
 */
package com.example.habib.metermarkcustomer.dto

enum class Status {
    LOADING,
    SUCCESS,
    FAILED
}
