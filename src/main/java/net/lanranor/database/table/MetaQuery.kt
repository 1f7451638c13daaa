package net.lanranor.database.table

import net.lanranor.database.model.ralf.*

// The per-event settings (name, value) that ResourceManager reads.
class MetaQuery(json: RequestJson<RawConfig>, eventSlug: String) : ContentQuery<RawConfig>(json, eventSlug) { override val table = "meta" }
