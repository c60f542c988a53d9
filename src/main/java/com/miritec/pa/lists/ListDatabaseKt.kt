@file:JvmName("ListDatabaseKt")

package com.miritec.pa.lists

import android.content.Context

/**
 * Wires the on-phone store under the [Lists] domain, with the system clock.
 */
fun phoneLists(
    context: Context,
    onChange: (ListsState) -> Unit = {},
): Lists = Lists(RoomListStore(ListDatabase.of(context).items()), System::currentTimeMillis, onChange)
