package net.lanranor.database.table

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import java.lang.reflect.Modifier

import net.lanranor.database.AppgradeDatabase
import net.lanranor.database.model.ralf.RequestJson

/**
 * Writes every item of a server list into [table] for one event: each public field of the item
 * becomes the column of the same name (`id` goes to [key], lists become comma text), plus
 * event_slug; the row of the same id in that event is replaced.
 */
abstract class ContentQuery<T : Any>(private val json: RequestJson<T>, protected val eventSlug: String) {

    protected abstract val table: String
    protected open val key = "_id"

    fun manage() {
        val db = AppgradeDatabase.mSqliteDatabase
        db.beginTransaction()
        try {
            // One transaction per list, so a throwing row rolls back the whole list.
            json.content?.forEach { write(db, values(it)) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private fun values(item: T): ContentValues {
        val values = ContentValues()
        // fields lists public fields only, including inherited ones. Private fields are never
        // written.
        for (field in item.javaClass.fields) {
            if (Modifier.isStatic(field.modifiers)) continue
            // e.g. RawLead.id goes to ralf_id because LeadQuery overrides key.
            val column = if (field.name == "id") key else field.name
            when (val value = field.get(item)) {
                null -> values.putNull(column)
                is Int -> values.put(column, value)
                is Long -> values.put(column, value)
                is Double -> values.put(column, value)
                is Boolean -> values.put(column, if (value) 1 else 0)
                is Collection<*> -> values.put(column, value.joinToString(","))
                else -> values.put(column, value.toString())
            }
        }
        values.put("event_slug", eventSlug)
        return values
    }

    protected open fun write(db: SQLiteDatabase, values: ContentValues) {
        // REPLACE deletes the old row of the same key and inserts a new one, so columns absent
        // from values become null.
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }
}
