/*
 * Atomic token type carrying a gYear value, read through its single accessor.
 */
package oracle.xml.xquery.tokens;

import oracle.xml.xquery.datetime.GYear;

public interface YearToken extends AtomicToken {
    public GYear getGYearValue();
}
