/*
 * Stand-in for the Junidecode library (net.sf.junidecode), which no package registry serves.
 * Only the member the app calls: unidecode folds a string to plain ASCII, dropping accents
 * through Unicode decomposition and spelling out the common letters that do not decompose.
 */
package net.sf.junidecode;

import java.text.Normalizer;

public final class Junidecode {

    private Junidecode() {
    }

    public static String unidecode(String s) {
        if (s == null) {
            return "";
        }
        String decomposed = Normalizer.normalize(s, Normalizer.Form.NFKD);
        StringBuilder out = new StringBuilder(decomposed.length());
        for (int i = 0; i < decomposed.length(); i++) {
            char c = decomposed.charAt(i);
            if (c < 0x80) {
                out.append(c);
            } else if (Character.getType(c) != Character.NON_SPACING_MARK) {
                out.append(fold(c));
            }
        }
        return out.toString();
    }

    private static String fold(char c) {
        switch (c) {
            case 'ß': return "ss";
            case 'æ': return "ae";
            case 'Æ': return "AE";
            case 'œ': return "oe";
            case 'Œ': return "OE";
            case 'ø': return "o";
            case 'Ø': return "O";
            case 'đ': return "d";
            case 'Đ': return "D";
            case 'ł': return "l";
            case 'Ł': return "L";
            case 'þ': return "th";
            case 'Þ': return "TH";
            case 'ð': return "d";
            case 'Ð': return "D";
            case 'ı': return "i";
            case '¡': return "!";
            case '¿': return "?";
            case '«': case '»': case '“': case '”': case '„': return "\"";
            case '‘': case '’': case '‚': return "'";
            case '–': case '—': return "-";
            case '…': return "...";
            case '€': return "EUR";
            default:
                return Character.isWhitespace(c) || Character.isSpaceChar(c) ? " " : "";
        }
    }
}
