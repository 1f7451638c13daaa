package net.lanranor.database.table

import net.lanranor.database.model.ralf.*

class ProductQuery(json: RequestJson<RawProduct>, eventSlug: String) : ContentQuery<RawProduct>(json, eventSlug) { override val table = "product" }
