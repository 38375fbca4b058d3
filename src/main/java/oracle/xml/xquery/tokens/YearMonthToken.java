/*
 * Atomic token type carrying a gYearMonth value, read through its single accessor.
 */
package oracle.xml.xquery.tokens;

import oracle.xml.xquery.datetime.GYearMonth;

public interface YearMonthToken extends AtomicToken {
    public GYearMonth getGYearMonthValue();
}
