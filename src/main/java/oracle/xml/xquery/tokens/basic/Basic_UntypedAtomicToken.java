/*
 * Builds untyped atomic tokens from a String, a CharSequence, a char array slice, or a source
 * object read through CharUtil. Every overload returns the shared EMPTY token for empty input and
 * otherwise a new token holding a String.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.tokens.common.BEA_UntypedAtomicToken;

import org.apache.xmlbeans.impl.store.CharUtil;

public final class Basic_UntypedAtomicToken extends BEA_UntypedAtomicToken {


    public static UntypedAtomicToken create(String v) {
        // A null string throws NullPointerException at length().
        if(v.length() == 0)
            return EMPTY;
        else
            return new Basic_UntypedAtomicToken(v);
    }

    public static UntypedAtomicToken create(CharSequence v) {
        if (v.length() == 0)
            return EMPTY;
        String s = v.toString();
        return new Basic_UntypedAtomicToken(s);
    }

    public static UntypedAtomicToken create(char[] a, int offset, int len) {
        // A zero len returns EMPTY before any string is built. A nonzero len copies the slice and
        // goes through the String overload.
        if (len == 0)
            return EMPTY;
        return create(String.valueOf(a, offset, len));
    }

    public static UntypedAtomicToken create(Object source, int offset, int len) {
        // CharUtil turns the source and range into a String, and the String overload then applies
        // its empty check, so a zero-length result also maps to EMPTY.
        String s = CharUtil.getString(source, offset, len);
        return create(s);
    }

    public String getStringValue() {
        return m_data;
    }

    private Basic_UntypedAtomicToken(String v) {
        if (v == null)
            throw new IllegalArgumentException();
        m_data = v;
    }

    
    private final String m_data;
    public static final UntypedAtomicToken EMPTY = new Basic_UntypedAtomicToken("");
    static {
        // Optimization: compute the hash once for the shared empty token.
        EMPTY.hashCode();
    }

}
