package unnamed;

import android.content.Context;

import com.solvito.util.StringUtils;

import java.util.Locale;

/**
 * Marks the parts of a text that match a search query (ignoring case) with an HTML font colour,
 * for display through Html.fromHtml.
 */
public final class TextHighlighter {

    private TextHighlighter() {
    }

    /**
     * The text unchanged when the query or the colour is empty.
     */
    public static String highlight(Context context, String text, String query, String colour) {
        if (text == null || StringUtils.isEmpty(query) || StringUtils.isEmpty(colour)) {
            return text;
        }
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerQuery = query.toLowerCase(Locale.getDefault());
        StringBuilder sb = new StringBuilder(text.length() + 32);
        int from = 0;
        int start = lowerText.indexOf(lowerQuery);
        while (start >= 0 && start + query.length() <= text.length()) {
            sb.append(text, from, start)
                    .append("<font color=\"").append(colour).append("\">")
                    .append(text, start, start + query.length())
                    .append("</font>");
            from = start + query.length();
            start = lowerText.indexOf(lowerQuery, from);
        }
        sb.append(text.substring(from));
        return sb.toString();
    }
}
