package oracle.xml.xquery.util;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * The Java value classes that map to atomic XQuery values, so that a value
 * can be dispatched on in a switch.
 */
public enum JavaType {
    DOUBLE,
    FLOAT,
    INTEGER,
    LONG,
    BIGINTEGER,
    BIGDECIMAL,
    STRING,
    CHARSEQUENCE,
    BOOLEAN,
    /** any other class */
    OTHER;

    /**
     * Returns the type of the given value. A String is STRING, not
     * CHARSEQUENCE; other CharSequences are CHARSEQUENCE; null and unknown
     * classes are OTHER.
     */
    public static JavaType fromObject(Object value) {
        // A null value fails every instanceof test and gives OTHER.
        if (value instanceof String) return STRING;
        if (value instanceof Double) return DOUBLE;
        if (value instanceof Float) return FLOAT;
        if (value instanceof Integer) return INTEGER;
        if (value instanceof Long) return LONG;
        if (value instanceof BigInteger) return BIGINTEGER;
        if (value instanceof BigDecimal) return BIGDECIMAL;
        if (value instanceof Boolean) return BOOLEAN;
        // Must stay after the String test, because String is a CharSequence too.
        if (value instanceof CharSequence) return CHARSEQUENCE;
        // Short, Byte and Character also give OTHER.
        return OTHER;
    }
}
