package oracle.xml.xquery.audit;

/**
 * How important an audited property is, from DEBUG up to FAILURE. The
 * severity of a record is the highest severity of its properties, and that of
 * an event the highest of its records.
 */
public enum AuditSeverity
{
    /**
     * The declaration order is the ranking that greaterOrEqual uses. Reordering or inserting
     * constants changes every comparison.
     */
    DEBUG,
    INFORMATION,
    WARNING,
    FAILURE;

    /** the lowest severity, which an event starts with */
    public static final AuditSeverity LOWEST = DEBUG;

    /** the highest severity, which a failure raises an event to */
    public static final AuditSeverity HIGHEST = FAILURE;

    /**
     * Returns true if this severity is at least the given one.
     */
    public boolean greaterOrEqual(AuditSeverity other)
    {
        // compareTo compares declaration positions, so FAILURE is at least WARNING and never the
        // reverse.
        return compareTo(other) >= 0;
    }
}
