/*
 * A Room migration from schema version 1 to 2 that adds the non-null integer repeat_rule column to
 * the reminder table, run once on an older file.
 */
package com.miritec.pa.reminders

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A column added with a default, so the rows already on disk read back as
 * do-not-repeat — which is exactly what they were before the column existed.
 */
internal object AddRepeat : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE reminder ADD COLUMN repeat_rule INTEGER NOT NULL DEFAULT 0")
    }
}
