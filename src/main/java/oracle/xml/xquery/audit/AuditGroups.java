/*
 * Declares the fixed tree of audit groups as constants under three roots, query, common and
 * update. Each child is built from a parent constant declared above it, which gives paths such as
 * "query/wrappers/relational". Static fields initialise in textual order, so a parent moved below
 * its child would still be null there and the child would become a root.
 */
package oracle.xml.xquery.audit;

/**
 * The groups of the audit properties declared in {@link AuditProperties}.
 */
public final class AuditGroups
{
    public static final AuditGroup QUERY = new AuditGroup("query");
    public static final AuditGroup QUERY_FUNCTION = new AuditGroup(QUERY, "function");
    public static final AuditGroup QUERY_PERFORMANCE = new AuditGroup(QUERY, "performance");
    public static final AuditGroup QUERY_WRAPPERS = new AuditGroup(QUERY, "wrappers");
    /**
     * Nested two levels down: its path is "query/wrappers/relational", built through
     * QUERY_WRAPPERS and QUERY.
     */
    public static final AuditGroup QUERY_WRAPPERS_RELATIONAL = new AuditGroup(QUERY_WRAPPERS, "relational");
    public static final AuditGroup QUERY_WRAPPERS_WS = new AuditGroup(QUERY_WRAPPERS, "ws");
    public static final AuditGroup QUERY_WRAPPERS_JAVA = new AuditGroup(QUERY_WRAPPERS, "java");
    public static final AuditGroup QUERY_WRAPPERS_FILE = new AuditGroup(QUERY_WRAPPERS, "file");
    public static final AuditGroup QUERY_WRAPPERS_PROCEDURE = new AuditGroup(QUERY_WRAPPERS, "procedure");
    public static final AuditGroup QUERY_FAILOVER = new AuditGroup(QUERY, "failover");
    public static final AuditGroup QUERY_CACHE = new AuditGroup(QUERY, "cache");
    /**
     * Its path is "query/cache/data", so it is grouped under QUERY_CACHE.
     */
    public static final AuditGroup QUERY_CACHE_DATA = new AuditGroup(QUERY_CACHE, "data");

    public static final AuditGroup COMMON = new AuditGroup("common");
    public static final AuditGroup COMMON_RESOURCES = new AuditGroup(COMMON, "resources");
    public static final AuditGroup COMMON_RESOURCES_TEMPFILE = new AuditGroup(COMMON_RESOURCES, "tempfile");
    public static final AuditGroup COMMON_TIME = new AuditGroup(COMMON, "time");

    public static final AuditGroup UPDATE = new AuditGroup("update");
    public static final AuditGroup UPDATE_PROCEDURE = new AuditGroup(UPDATE, "procedure");
    public static final AuditGroup UPDATE_RELATIONAL = new AuditGroup(UPDATE, "relational");

    /**
     * The private constructor keeps the class to its constants; no instance can be made.
     */
    private AuditGroups()
    {
    }
}
