package net.lanranor.database.table

import net.lanranor.database.model.ralf.*

class WebViewQuery(json: RequestJson<RawWebView>, eventSlug: String) : ContentQuery<RawWebView>(json, eventSlug) { override val table = "webview" }
