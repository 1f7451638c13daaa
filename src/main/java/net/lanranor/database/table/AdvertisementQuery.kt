package net.lanranor.database.table

import net.lanranor.database.model.ralf.*

class AdvertisementQuery(json: RequestJson<RawAdvertisement>, eventSlug: String) : ContentQuery<RawAdvertisement>(json, eventSlug) { override val table = "advertisement" }
