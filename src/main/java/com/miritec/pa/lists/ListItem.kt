package com.miritec.pa.lists

/**
 * An item of a list, with `done` as a Boolean.
 */
data class ListItem(
    val id: Long,
    val list: String,
    val text: String,
    val done: Boolean,
    val createdAt: Long,
)
