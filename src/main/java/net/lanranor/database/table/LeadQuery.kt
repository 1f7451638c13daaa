package net.lanranor.database.table

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import net.lanranor.database.model.ralf.RawLead
import net.lanranor.database.model.ralf.RequestJson

/**
 * Leads keep their local _id (attachments link to it): a server lead updates the row of the same
 * ralf_id in the event, else the row captured here (no ralf_id yet) of its credential id, else it is inserted.
 */
class LeadQuery(json: RequestJson<RawLead>, eventSlug: String) : ContentQuery<RawLead>(json, eventSlug) {
    override val table = "lead"
    override val key = "ralf_id"

    override fun write(db: SQLiteDatabase, values: ContentValues) {
        // Matching by server id comes first, then a row captured here without ralf_id, by
        // credential id. A null credential id is matched as empty text.
        if (db.update(table, values, "ralf_id = ? AND event_slug = ?", arrayOf(values.getAsString(key), eventSlug)) == 0 &&
            db.update(table, values, "ifnull(ralf_id, 0) = 0 AND credential_id = ? AND event_slug = ?",
                arrayOf(values.getAsString("credential_id").orEmpty(), eventSlug)) == 0)
            // Only here does a lead get a new local _id, through AUTOINCREMENT.
            db.insert(table, null, values)
    }
}
