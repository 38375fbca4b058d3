package oracle.xml.xquery.xdbc.iterators;

import oracle.xml.xquery.iterators.GenericItemIterator;

/**
 * Iterator over a sequence of items of a TokenIterator.
 */
public class ItemIterator extends GenericItemIterator<TokenIterator> {
	public ItemIterator() {
		super();
	}

	public ItemIterator( TokenIterator delegate ) {
		super( delegate );
	}
}
