package net.lanranor.database.table

import net.lanranor.database.model.ralf.*

class PlaceQuery(json: RequestJson<RawPlace>, eventSlug: String) : ContentQuery<RawPlace>(json, eventSlug) { override val table = "place" }
