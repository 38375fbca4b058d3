package oracle.xml.xquery.runtime.memory;

/**
 * Supplies the memory manager of a product extension.
 */
public interface MemoryManagementProvider
{
    /** Returns the manager, or null if memory is not managed. */
    MemoryObjectiveManager getMemoryObjectiveManager();
}
