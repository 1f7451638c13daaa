package net.lanranor.database.table

import net.lanranor.database.model.ralf.*

class OnGoingQuery(json: RequestJson<RawOnGoing>, eventSlug: String) : ContentQuery<RawOnGoing>(json, eventSlug) { override val table = "ongoing" }
