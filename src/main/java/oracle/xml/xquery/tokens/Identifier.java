/*
 * Comparable identifier pairing a DataSource with an int local value.
 */
package oracle.xml.xquery.tokens;

import oracle.xml.xquery.store.DataSource;

public interface Identifier extends Comparable<Identifier>
{
   public DataSource getDataSource();
   public int getLocalValue();
}
