package net.lanranor.database.table

import net.lanranor.database.model.ralf.*

class MailQuery(json: RequestJson<RawMail>, eventSlug: String) : ContentQuery<RawMail>(json, eventSlug) { override val table = "mail" }
