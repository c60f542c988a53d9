/*
 * Adapts list items to Kotlin's Grouping so standard aggregations such as eachCount work per list
 * name, iterating source afresh on each call.
 */
package com.miritec.pa.chat

import com.miritec.pa.lists.ListItem

/** Groups list items by the list they belong to. */
class ListItemGrouping(private val source: Iterable<ListItem>) : Grouping<ListItem, String> {
    override fun sourceIterator(): Iterator<ListItem> = source.iterator()

    override fun keyOf(element: ListItem): String = element.list
}
