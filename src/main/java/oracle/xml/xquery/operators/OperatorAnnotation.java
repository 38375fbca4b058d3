package oracle.xml.xquery.operators;

/**
 * Describes what a function of a data-service module stands for: the kind of data source it
 * reads or modifies, the modelling role it plays (read, create, update, delete), whether it is
 * the primary function of its module for that role, and the name of the physical source behind
 * it.
 */
public class OperatorAnnotation {

    /**
     * The modelling roles; the ordinal indexes the per-role tables of OperatorManager.Prolog.
     */
    public static enum ModelingKind {
        READ,
        CREATE,
        UPDATE,
        DELETE;
    }

    /**
     * The kinds of data source; the ordinal is the annotation type and indexes reportingMatrix.
     */
    public static enum DataSourceKind {
        /**
         * The order of these constants must match reportingMatrix, since toString indexes it by
         * ordinal. A kind added here without a name at the same position breaks it: at the end,
         * toString throws ArrayIndexOutOfBoundsException; in the middle, every later kind gets a
         * shifted label.
         */
        RELATIONAL_TABLE,
        STORED_PROCEDURE,
        SQL_QUERY,
        WEBSERVICE_CALL,
        XML_FILE,
        CUSTOM_NATIVE_RELATIONAL_FUNCTION,
        CUSTOM;
    }

    /**
     * Display names of the data source kinds, indexed by getType().
     */
    public static final String[] reportingMatrix = {
        "relational-table",
        "stored-procedure",
        "sql-query",
        "webservice-call",
        "xml-file",
        "native-relational-function",
        "custom"
    };

    private final DataSourceKind m_dataSourceKind;
    private final ModelingKind m_modelingKind;
    private final boolean m_isPrimary;
    private final String m_physicalSourceIdentifier;

    public OperatorAnnotation(DataSourceKind dataSourceKind,
                              ModelingKind modelingKind,
                              boolean isPrimary,
                              String physicalSourceIdentifier) {
        // Both kinds are required because getType and toString dereference them; the physical
        // source identifier may be null.
        if (dataSourceKind == null || modelingKind == null) {
            throw new IllegalArgumentException();
        }
        m_dataSourceKind = dataSourceKind;
        m_modelingKind = modelingKind;
        m_isPrimary = isPrimary;
        m_physicalSourceIdentifier = physicalSourceIdentifier;
    }

    public DataSourceKind getDataSourceKind() {
        return m_dataSourceKind;
    }

    /**
     * The data source kind as an index into reportingMatrix.
     */
    public int getType() {
        return m_dataSourceKind.ordinal();
    }

    public ModelingKind getModelingKind() {
        return m_modelingKind;
    }

    public boolean isPrimary() {
        return m_isPrimary;
    }

    /**
     * The name of the physical source (table, procedure, file, ...), or null.
     */
    public String getPhysicalSourceIdentifier() {
        return m_physicalSourceIdentifier;
    }

    public String toString() {
        // For example RELATIONAL_TABLE, READ, primary and "EMP" give
        // "relational-table/READ/primary/EMP".
        return reportingMatrix[getType()] + "/" + m_modelingKind
            + (m_isPrimary ? "/primary" : "")
            + (m_physicalSourceIdentifier != null ? "/" + m_physicalSourceIdentifier : "");
    }
}
