/*
 * Supplies one shared factory whose maps are HashListMaps keyed by the token object itself, so
 * lookups depend on the tokens' own equals and hashCode.
 */
package oracle.xml.xquery.runtime.indexes;

import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;

// The factory for the hash-based list maps.
public final class HashListMapFactory implements ValueIndexFactory
{

  public static final ValueIndexFactory instance = new HashListMapFactory();

  public ListMap<Object,ValueIndex.IndexEntry> createMap(Context sctx) {
    return new HashListMap<Object, ValueIndex.IndexEntry>();
  }


  public Token keyOf(/* NULLABLE */Token textnode)
  {
    return textnode;
  }

  @Override
  public String toString()
  {
    return "hash";
  }

  /**
   * Private, so the shared instance is the only one.
   */
  private HashListMapFactory() { }

}
