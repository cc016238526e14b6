/*
 * Read-only upload details; these vals keep their defaults unless set outside normal assignment.
 */
package com.example.habib.metermarkcustomer.admin.modelClass

class ReadingDetailsDTO {
    val uploadedBy: String? = null
    val noOfReadings: Int = 0
    val uploadDate: String? = null
    val uploadDateDiff: Int = 0
}
