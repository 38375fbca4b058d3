package oracle.xml.xquery.transaction;

/**
 * How the updates of a saga are made durable in a data space.
 */
public enum TransactionProtocol
{
    /** the data space takes part in no transaction; updates apply at once */
    NONE
}
