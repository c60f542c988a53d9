/*
 * Holds what an undo needs; ids puts the main id first, followed by the further ids in order.
 */
package com.miritec.pa.commands

// An action that can be undone: the kind of item, its id and any further ids.
data class Undo(
    val kind: ItemKind,
    val id: Long,
    val more: List<Long> = emptyList(),
    // Whether undoing unticks the items.
    val untick: Boolean = false,
) {
    val ids: List<Long> get() = listOf(id) + more
}
