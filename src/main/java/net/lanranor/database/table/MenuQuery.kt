package net.lanranor.database.table

import net.lanranor.database.model.ralf.*

class MenuQuery(json: RequestJson<RawMenu>, eventSlug: String) : ContentQuery<RawMenu>(json, eventSlug) { override val table = "menu" }
