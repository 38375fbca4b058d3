package oracle.xml.xquery.adapter.beabinxml.util;

/**
 * Utility class to do normalization of string values for XML serialization
 * Specifically it escapes reserved XML characters and manages whitespace
 */
public final class StringSerializer {
    public enum XML10IllegalCharHandling {ESCAPE, ERROR, STRIP}
    public static XML10IllegalCharHandling ILLEGAL_CHAR_BEHAVIOUR;
    public static final StringSerializer INSTANCE = new StringSerializer();
    
    private StringSerializer(){}
    
    static {
        String property = System.getProperty("oracle.xml.xquery.serialization.illegalChar");
        if(property != null) {
            property = property.toLowerCase();
        }
        if("escape".equals(property)) {
            ILLEGAL_CHAR_BEHAVIOUR = XML10IllegalCharHandling.ESCAPE;
        } else 
        if ("strip".equals(property)) {
            ILLEGAL_CHAR_BEHAVIOUR = XML10IllegalCharHandling.STRIP;
        } else {
            ILLEGAL_CHAR_BEHAVIOUR = XML10IllegalCharHandling.ERROR;
        }
    }
    
    public String normalize(String str, boolean inAttr) {
        StringBuilder b = new StringBuilder();
        int i = 0;
        while (i < str.length()) {
            int c = str.codePointAt(i);
            i += Character.charCount(c);
            if (!valid(c)) {
                if(ILLEGAL_CHAR_BEHAVIOUR == XML10IllegalCharHandling.STRIP) {
                    //skip it
                } else {
                    throw new IllegalStateException("Bad character: &#" + c + ";");
                }
            } else if (doCharRef(c, inAttr)) {
                charRef(b, c);
            } else if (!entityRef(c, inAttr, b)) {
                b.appendCodePoint(c);
            }
        }
        return b.toString();
    }
    

    private boolean entityRef(int c, boolean inAttr, StringBuilder b) {
        if (c == '<') {
            b.append("&lt;");
            return true;
        } else if (c == '>') {
            b.append("&gt;");
            return true;
        } else if (c == '&') {
            b.append("&amp;");
            return true;
        } else if (inAttr && c == '"') {
            b.append("&quot;");
            return true;
        } else if (inAttr && c == '\'') {
            b.append("&apos;");
            return true;
        }
        return false;
    }

    private boolean doCharRef(int c, boolean inAttr) {
        return (!inAttr && (c == 0xD || c == 0x85 || c == 0x2028)) //cr, nel, ls
                || (inAttr && (c == 0xD || c == 0xA || c == 0x9 || c == 0x85 || c == 0x2028)) //cr, lf, tab nel, ls
                || (c >= '\u0001' && c <= '\u001F' && c != 0xA && c != 0x9) //other control chars, except lf and tab
                || (c >= '\u007F' && c <= '\u009F');
    }

    private void charRef(StringBuilder b, int c) {
        b.append("&#").append(c).append(";");
    }

    private boolean valid(int c) {
        if(ILLEGAL_CHAR_BEHAVIOUR == XML10IllegalCharHandling.ESCAPE) {
            return (c >= 0x1 && c <= 0xD7FF) ||
                   (c >= 0xE000 && c <= 0xFFFD) ||
                   (c >= 0x10000 && c <= 0x10FFFF);
        } else {
            return (c == 0x9 || c == 0xA || c == 0xD) ||
                    (c >= 0x20 && c <= 0xD7FF) ||
                    (c >= 0xE000 && c <= 0xFFFD) ||
                    (c >= 0x10000 && c <= 0x10FFFF);
        }
    }
}
