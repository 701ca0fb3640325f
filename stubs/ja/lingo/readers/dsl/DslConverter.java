// Stand-in for JaLingo's DSL reader (ja.lingo.readers.dsl), which no registry serves. A small
// working replacement written for this app: it turns the DSL markup of a dictionary entry body
// into HTML.
package ja.lingo.readers.dsl;

import android.content.Context;

/**
 * Converts the body of a DSL entry to HTML. Handled: [b] [i] [u] [sup] [sub], [c color] (green
 * when no color is named), [p] labels, [m] and [m1]..[m9] indented lines, [ex] examples,
 * [com] comments, [ref] and &lt;&lt;&gt;&gt; references (links "entry://word"), ['] stress
 * (an acute accent after the letter), and [trn] [lang] [*] [s] and unknown tags, which are
 * dropped (the sound file named inside [s] too). "~" stands for the headword; "\" escapes the
 * next character; {{...}} comments are removed; HTML special characters are escaped; line
 * breaks become &lt;br&gt;.
 */
public class DslConverter {

    public DslConverter(Context context) {
    }

    public String convertBody(String title, String body) {
        String headword = title != null ? title : "";
        StringBuilder html = new StringBuilder();
        String text = body.replaceAll("(?s)\\{\\{.*?\\}\\}", "").replace("\r", "").trim();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                escape(html, text.charAt(i + 1));
                i += 2;
            } else if (c == '~') {
                escapeAll(html, headword);
                i++;
            } else if (c == '<' && text.startsWith("<<", i) && text.indexOf(">>", i + 2) > 0) {
                int end = text.indexOf(">>", i + 2);
                link(html, text.substring(i + 2, end));
                i = end + 2;
            } else if (c == '[' && text.indexOf(']', i) > 0) {
                int end = text.indexOf(']', i);
                String tag = text.substring(i + 1, end).trim();
                i = end + 1;
                String name = tag.split("\\s+")[0];
                if (name.equals("ref") || name.equals("s")) {
                    int close = text.indexOf("[/" + name + "]", i);
                    if (close < 0) close = text.length();
                    if (name.equals("ref")) link(html, text.substring(i, close));
                    i = Math.min(text.length(), close + name.length() + 3);
                } else {
                    html.append(tag(name, tag));
                }
            } else if (c == '\n') {
                if (html.length() > 0 && !endsWith(html, "</div>")) html.append("<br>");
                i++;
            } else {
                escape(html, c);
                i++;
            }
        }
        return html.toString();
    }

    /**
     * HTML for one opening or closing tag; "" for tags shown as plain text.
     */
    private static String tag(String name, String tag) {
        switch (name) {
            case "b": case "i": case "u": case "sup": case "sub":
                return "<" + name + ">";
            case "/b": case "/i": case "/u": case "/sup": case "/sub":
                return "<" + name + ">";
            case "c":
                String color = tag.length() > 1 ? tag.substring(1).trim() : "";
                return "<font color=\"" + (color.isEmpty() ? "green" : color.replace("\"", "")) + "\">";
            case "/c":
            case "/ex":
                return "</font>";
            case "p":
                return "<i><font color=\"green\">";
            case "/p":
                return "</font></i>";
            case "ex":
                return "<font color=\"gray\">";
            case "com":
                return "<i>";
            case "/com":
                return "</i>";
            case "'":
                return "";
            case "/'":
                return "\u0301";
            case "/m":
                return "</div>";
        }
        if (name.matches("m[0-9]?")) {
            int level = name.length() > 1 ? name.charAt(1) - '0' : 0;
            return "<div style=\"margin-left:" + level + "em\">";
        }
        return "";
    }

    private static void link(StringBuilder html, String word) {
        String target = word.replace("\\", "");
        html.append("<a href=\"entry://");
        escapeAll(html, target);
        html.append("\">");
        escapeAll(html, target);
        html.append("</a>");
    }

    private static void escapeAll(StringBuilder html, String text) {
        for (int i = 0; i < text.length(); i++) escape(html, text.charAt(i));
    }

    private static void escape(StringBuilder html, char c) {
        switch (c) {
            case '<': html.append("&lt;"); break;
            case '>': html.append("&gt;"); break;
            case '&': html.append("&amp;"); break;
            case '"': html.append("&quot;"); break;
            default: html.append(c);
        }
    }

    private static boolean endsWith(StringBuilder html, String suffix) {
        return html.length() >= suffix.length()
                && html.substring(html.length() - suffix.length()).equals(suffix);
    }
}
