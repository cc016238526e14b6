/*
 * Pairs a list of News entities with an integer status code.
 */
package com.example.habib.metermarkcustomer.dto

import com.example.habib.metermarkcustomer.db.entities.News

data class NewsDTO (
    val aboutUsNewsAndImg: List<News>,
    val status: Int
)
