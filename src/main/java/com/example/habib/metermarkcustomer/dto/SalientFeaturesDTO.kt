/*
 * Pairs a list of SalientFeatures items with an integer status in one immutable value.
 */
package com.example.habib.metermarkcustomer.dto

import com.example.habib.metermarkcustomer.db.entities.SalientFeatures

data class SalientFeaturesDTO (val aboutUsDetails : List<SalientFeatures>,
                               val status : Int)
