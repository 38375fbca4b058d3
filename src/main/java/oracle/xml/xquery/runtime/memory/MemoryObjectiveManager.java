package oracle.xml.xquery.runtime.memory;

/**
 * Shares the memory of a product among its queries: each query asks for an
 * allowance for its memory-consuming operators (sorts, groupings, joins)
 * before it runs.
 */
public interface MemoryObjectiveManager
{
    /** Returns true if queries are to work within allowances at all. */
    boolean isMemoryManagementEnabled();
}
