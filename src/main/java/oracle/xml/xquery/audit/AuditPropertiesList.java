package oracle.xml.xquery.audit;

import java.util.ArrayList;
import java.util.List;

/**
 * The registry of the declared audit properties, in the order they were
 * registered.
 */
public final class AuditPropertiesList
{
    private static final List<AuditPropertyDescriptor> s_descriptors =
        new ArrayList<AuditPropertyDescriptor>();

    private AuditPropertiesList()
    {
    }

    /**
     * Synchronized so that concurrent registrations do not corrupt the shared list. A duplicate
     * descriptor is added again.
     */
    public static synchronized void addRecord(AuditPropertyDescriptor descriptor)
    {
        s_descriptors.add(descriptor);
    }
}
