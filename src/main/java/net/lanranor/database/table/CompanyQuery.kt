package net.lanranor.database.table

import net.lanranor.database.model.ralf.*

class CompanyQuery(json: RequestJson<RawCompany>, eventSlug: String) : ContentQuery<RawCompany>(json, eventSlug) { override val table = "company" }
