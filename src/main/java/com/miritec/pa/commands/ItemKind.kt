package com.miritec.pa.commands

/** The kind of a [FoundItem]. */
enum class ItemKind { NOTE, REMINDER, MEMORY, LIST_ITEM }
