/*
 * Declares an interface with no members.
 */
package oracle.xml.xquery.store;

public interface StoreId
{
}
