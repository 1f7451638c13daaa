package net.lanranor.database.table

import net.lanranor.database.model.ralf.*

class BookmarkQuery(json: RequestJson<RawBookmark>, eventSlug: String) : ContentQuery<RawBookmark>(json, eventSlug) { override val table = "bookmark" }
