/*
 * One zone's reading schedule: zone name and id, reading day, customer count and remarks.
 */
package com.example.habib.metermarkcustomer.admin.modelClass

class ReadingScheduleDTO {
    var zone: String? = null
    var zoneID: Int = 0
    var dayForReading: Int = 0
    var forReading: String? = null
    var noOfCustomers: Int = 0
    var remarks: String? = null
}
