package net.lanranor.database.table

import net.lanranor.database.model.ralf.*

class EntryQuery(json: RequestJson<RawEntry>, eventSlug: String) : ContentQuery<RawEntry>(json, eventSlug) { override val table = "entry" }
