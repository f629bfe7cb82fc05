/*
 * Turns possibly-HTML text into trimmed plain text by passing it through Html.fromHtml several
 * times; null input returns null.
 */
package com.galrelor.android.util;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

public class HtmlUtil {
    /**
     * Strip out html from text
     */
    public static String stripHtml(final String html) {
        if (html == null) {
            return null;
        }
        // Escaping and then parsing gives back the raw input, with its tags and entity codes still
        // literal.
        Spanned spanned = Html.fromHtml(TextUtils.htmlEncode(html));
        // Drop any remaining character entity codes
        String noCodes = spanned.toString().replaceAll("&[^\\s]*;", "");
        Spanned noCodesSpanned = Html.fromHtml(noCodes);
        return Html.fromHtml(noCodesSpanned.toString()).toString().trim();
    }

}
