/*
 * Checks the contacts permission, then reads every phone-number row from the address book on the
 * IO dispatcher and passes the rows with the requested name to matchContacts. A failed or empty
 * read still produces Lookup.Found, only with no rows to match.
 */
package com.miritec.pa.contacts

import android.content.Context
import android.content.pm.PackageManager
import android.provider.ContactsContract.CommonDataKinds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the device's address book and matches its entries by name.
 */
class PhoneContacts(private val context: Context) {

    /** Looks up [name] against the device's contacts, checking the permission first. */
    suspend fun find(name: String): Lookup {
        // The permission is checked before any query, so a denial returns NoPermission without
        // touching the content resolver.
        if (context.checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return Lookup.NoPermission
        }
        // The content query blocks, so it runs on Dispatchers.IO rather than the caller's
        // dispatcher.
        return withContext(Dispatchers.IO) { Lookup.Found(matchContacts(name, readAll())) }
    }

    /** Every phone-number row in the device's address book; empty when the read fails. */
    private fun readAll(): List<Contact> {
        // The column order fixes the cursor indexes 0 to 3 used below; reordering this array
        // breaks those reads.
        val projection = arrayOf(
            CommonDataKinds.Phone.DISPLAY_NAME,
            CommonDataKinds.Phone.NUMBER,
            CommonDataKinds.Phone.TYPE,
            CommonDataKinds.Phone.LABEL,
        )
        return try {
            context.contentResolver.query(
                CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null,
            )?.use { cursor ->
                buildList {
                    while (cursor.moveToNext()) {
                        // Rows with a null name or number are skipped instead of ending the read.
                        val name = cursor.getString(0) ?: continue
                        val number = cursor.getString(1) ?: continue
                        // Turns the numeric type into a display label, using the LABEL column for
                        // custom types.
                        val label = CommonDataKinds.Phone.getTypeLabel(
                            context.resources, cursor.getInt(2), cursor.getString(3),
                        )
                        add(Contact(name = name, number = number, kind = label?.toString()))
                    }
                }
            } ?: emptyList()
        } catch (_: RuntimeException) {
            // A null cursor and a RuntimeException from the query both give an empty list.
            emptyList()
        }
    }
}
