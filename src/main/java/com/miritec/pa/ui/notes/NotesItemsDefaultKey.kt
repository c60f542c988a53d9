/*
 * Provides a key function that returns null for every notes item.
 */
package com.miritec.pa.ui.notes

object NotesItemsDefaultKey : Function1<Any?, Any?> {
        override fun invoke(item: Any?): Any? = null
    }
