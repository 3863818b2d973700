/*
 * Pairs a status and message string with a list of GetAlertData items.
 */
package com.belranix.vyrtrack.data.model

data class GetAlertListResponse(
    val status: String,
    val msg: String,
    val items: List<GetAlertData>
)
