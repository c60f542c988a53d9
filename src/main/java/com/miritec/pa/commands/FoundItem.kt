package com.miritec.pa.commands

/** An item found by a lookup. */
data class FoundItem(
    val kind: ItemKind,
    val id: Long,
    val text: String,
    /** optional timestamp of the item */
    val at: Long? = null,
)
