package net.lanranor.database.table

import net.lanranor.database.model.ralf.*

class BlacklistQuery(json: RequestJson<RawBlacklist>, eventSlug: String) : ContentQuery<RawBlacklist>(json, eventSlug) { override val table = "blacklist" }
