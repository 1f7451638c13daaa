package net.lanranor.database.table

import net.lanranor.database.model.ralf.*

class SubeventQuery(json: RequestJson<RawSubevent>, eventSlug: String) : ContentQuery<RawSubevent>(json, eventSlug) { override val table = "subevent" }
