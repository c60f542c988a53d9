package com.miritec.pa.notes

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stored note in the `note` table; an id of 0 lets the database assign one.
 */
@Entity(tableName = "note")
data class NoteRow(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val text: String,
    @ColumnInfo(name = "updated_at") val updatedAt: Long,
)
