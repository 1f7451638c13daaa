package net.lanranor.database.table

import net.lanranor.database.model.ralf.*

class HyperlinkQuery(json: RequestJson<RawHyperlink>, eventSlug: String) : ContentQuery<RawHyperlink>(json, eventSlug) { override val table = "hyperlink" }
