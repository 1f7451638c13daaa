package net.lanranor.database.table

import net.lanranor.database.model.ralf.*

class CategoryQuery(json: RequestJson<RawCategory>, eventSlug: String) : ContentQuery<RawCategory>(json, eventSlug) { override val table = "category" }
