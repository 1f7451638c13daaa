package net.lanranor.database.table

import net.lanranor.database.model.ralf.*

class QuestionQuery(json: RequestJson<RawQuestion>, eventSlug: String) : ContentQuery<RawQuestion>(json, eventSlug) { override val table = "question" }
