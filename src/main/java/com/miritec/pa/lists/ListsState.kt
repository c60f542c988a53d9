package com.miritec.pa.lists

/** Lifecycle of the lists screen. */
data class ListsState(
    val items: List<ListItem>? = null, // null until the load comes back; every item carries its list name
    val problem: ListProblem? = null   // why the screen is empty or failed; null when all is fine
) {
    /** List names actually holding items, in first-item order. */
    val names: List<String> get() = (items ?: emptyList()).map { it.list }.distinct()

    /** Items of one list, in store order. */
    fun itemsOf(list: String): List<ListItem> = (items ?: emptyList()).filter { it.list == list }
}
