/*
 * Immutable record of one alert: its id, subject, message text, date and time strings and licence
 * plate.
 */
package com.belranix.vyrtrack.data.model

data class GetAlertData(
    val messageID: String,
    val subject: String,
    val message: String,
    val timestamp_date: String,
    val timestamp_time: String,
    val licensePlate: String
)
