/*
 * Turns plain text into a Spanned with clickable URL and www links, or checks whether text holds
 * any such link. withClickableLinks finds links in a lowercased copy and wraps each span of the
 * original text in an anchor tag. It then replaces newlines with break tags and parses the result
 * with Html.fromHtml. stringHasHyperlink runs the same kind of extractor and only reports whether
 * anything matched.
 */
package net.lanranor.util

import android.os.Build
import android.text.Html
import android.text.Spanned
import java.util.EnumSet
import org.nibor.autolink.Autolink
import org.nibor.autolink.LinkExtractor
import org.nibor.autolink.LinkRenderer
import org.nibor.autolink.LinkSpan
import org.nibor.autolink.LinkType

class LinkUtils {
    companion object {
        fun withClickableLinks(text: String) : Spanned {
            val extractor: LinkExtractor = LinkExtractor.builder()
                    .linkTypes(EnumSet.of(LinkType.URL, LinkType.WWW))
                    .build()
            // Links are searched in a copy lowercased char by char, which keeps the length so the
            // offsets still fit the original text.
            val autoText = String(text.map { it.toLowerCase() }.toCharArray())

            val links = extractor.extractLinks(autoText)
            val withClickableLinks = Autolink.renderLinks(text, links, object : LinkRenderer {
                override fun render(link: LinkSpan, text: CharSequence?, sb: StringBuilder) {
                    // The span's end index is exclusive, so the slice stops one character before
                    // it.
                    val linkText = text!!.slice(link.beginIndex..link.endIndex-1).toString()

                    // ensure we are opening external links
                    val linkTextUrl = if(!linkText.startsWith("http://", true) && !linkText.startsWith("https://", true)) {
                        "http://$linkText"
                    } else {
                        linkText.replaceFirst("https", "https", true).replaceFirst("http", "http", true)
                    }

                    sb.append("<a href=\"$linkTextUrl\">$linkText</a>")
                }
            })

            // The fromHtml overload that takes flags exists only from API 24 (N), so older devices
            // use the one-argument form.
            return if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Html.fromHtml(htmlConvertBreakLine(withClickableLinks))
            } else {
                Html.fromHtml(htmlConvertBreakLine(withClickableLinks), Html.FROM_HTML_MODE_LEGACY)
            }
        }

        /**
         * Returns true if a link appears in the text, or only in its first limit characters when
         * limit is positive and smaller than the length; a zero or negative limit scans the whole
         * text.
         */
        fun stringHasHyperlink(text: String, limit: Int) : Boolean {
            val extractor: LinkExtractor = LinkExtractor.builder()
                    .linkTypes(EnumSet.of(LinkType.URL, LinkType.WWW))
                    .build()

            var linkToCheck = text

            if(limit > 0 && text.length > limit) {
                linkToCheck = text.substring(0, limit)
            }

            val autoText = linkToCheck.toLowerCase()

            val links = extractor.extractLinks(autoText)

            return links.any()
        }

        /**
         * HTML parsing treats a raw newline as plain whitespace, so line breaks must become tags
         * to survive fromHtml.
         */
        private fun htmlConvertBreakLine(value: String): String {
            return value.replace("\n", "<br />")
        }
    }


}
