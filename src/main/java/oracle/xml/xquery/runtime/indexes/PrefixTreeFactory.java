/*
 * Supplies one shared factory whose maps are PrefixTrees keyed by the string value of each token,
 * so every key token must be a StringToken or the cast throws ClassCastException.
 */
package oracle.xml.xquery.runtime.indexes;

import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;

// The factory for prefix trees.
public final class PrefixTreeFactory implements ValueIndexFactory {

  public static final ValueIndexFactory instance = new PrefixTreeFactory();

  public ListMap<Object, ValueIndex.IndexEntry> createMap(Context sctx) {
    return new PrefixTree<ValueIndex.IndexEntry>();
  }

  public Object keyOf(Token textnode)
  {
    return ((StringToken)textnode).getStringValue();
  }

  @Override
  public String toString() {
    return "prefix-tree";
  }

  private PrefixTreeFactory() { }
}
