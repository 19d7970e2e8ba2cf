/*
 * Static string helpers: error texts looked up by reflection, random identifiers, markup
 * stripping, BBCode-to-HTML conversion, and extraction of delimited parts. No state is kept
 * between calls apart from the fixed tables and one shared Random.
 */
package com.dorvario.core.utils;

import android.content.Context;
import android.text.Html;

import java.util.ArrayList;
import java.util.Random;

public class StringHelper {

    private static final String ERROR_CODE_PREFIX = "error_code_";

    private static final String RANDOM_CHARACTERS = "abcdefghijklmnopqrstuvwxyz0123456789";

    private static final Random RANDOM = new Random();

    /**
     * BBCode tags and the HTML each becomes.
     */
    private static final String[][] BBCODE = {
            {"(?is)\\[b\\](.*?)\\[/b\\]", "<b>$1</b>"},
            {"(?is)\\[i\\](.*?)\\[/i\\]", "<i>$1</i>"},
            {"(?is)\\[u\\](.*?)\\[/u\\]", "<u>$1</u>"},
            {"(?is)\\[s\\](.*?)\\[/s\\]", "<s>$1</s>"},
            {"(?is)\\[url\\](.*?)\\[/url\\]", "<a href=\"$1\">$1</a>"},
            {"(?is)\\[url=(.*?)\\](.*?)\\[/url\\]", "<a href=\"$1\">$2</a>"},
            {"(?is)\\[img\\](.*?)\\[/img\\]", "<img src=\"$1\"/>"},
            {"(?is)\\[color=(.*?)\\](.*?)\\[/color\\]", "<span style=\"color:$1\">$2</span>"},
    };

    /**
     * The string error_code_<code> of the given R.string class; a code without such a string is
     * returned as it is.
     */
    public static String getErrorCodeString(Context context, String code, Class<?> rStringClass) {
        try {
            // getField finds the public static int named, for code 42, error_code_42, and
            // getInt(null) reads it because the field is static; that resource id is then resolved
            // through the context.
            return context.getString(rStringClass.getField(ERROR_CODE_PREFIX + code).getInt(null));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return code;
        }
    }

    public static String getRandomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is picked uniformly from the 36 lowercase letters and digits; a
            // length of 0 gives an empty string.
            builder.append(RANDOM_CHARACTERS.charAt(RANDOM.nextInt(RANDOM_CHARACTERS.length())));
        }
        return builder.toString();
    }

    /**
     * The text without its markup; null gives an empty text.
     */
    @SuppressWarnings("deprecation")
    public static String removeHtmlTags(String html) {
        return html == null ? "" : Html.fromHtml(html).toString();
    }

    public static String bbcode(String text) {
        if (text == null) {
            return null;
        }
        // Patterns run in table order over the text as rewritten so far. (?is) lets tags be in any
        // case and span lines, and each lazy group stops at the first closing tag.
        for (String[] tag : BBCODE) {
            text = text.replaceAll(tag[0], tag[1]);
        }
        return text;
    }

    /**
     * Every part of the text from an occurrence of start to the next end, both included.
     */
    public static ArrayList<String> findFromStartToEndString(String text, String start, String end) {
        ArrayList<String> found = new ArrayList<>();
        // A null text gives an empty list, because -1 skips the loop.
        int from = text == null ? -1 : text.indexOf(start);
        while (from >= 0) {
            // The search for end begins after the whole start marker, so start and end may be the
            // same string.
            int to = text.indexOf(end, from + start.length());
            if (to < 0) {
                break;
            }
            found.add(text.substring(from, to + end.length()));
            // Scanning resumes after the end marker, so parts never overlap: in "a|b|c|d" with "|"
            // for both, only "|b|" is found, because the last "|" has no closing one.
            from = text.indexOf(start, to + end.length());
        }
        return found;
    }
}
