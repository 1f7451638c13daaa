package net.lanranor.database.table

import net.lanranor.database.model.ralf.*

class PersonQuery(json: RequestJson<RawPerson>, eventSlug: String) : ContentQuery<RawPerson>(json, eventSlug) { override val table = "person" }
