package oracle.xml.xquery.util;

import java.util.Collection;
import java.util.IdentityHashMap;

/**
 * <p>
 * This class enhances {@link IdentityHashMap} by adding protections against the
 * re-use of a given key. This class throws an exception when a caller
 * attempts to associate a value with the same key twice.
 * </p>
 * 
 */
public class ProtectedIdentityMap<L, R> extends IdentityHashMap<L, R> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Keys that are not present are ignored.
	 */
	void removeAll(Collection<L> klist) {
		for (L key : klist) {
			remove(key);
		}
	}
	/**
	 * Associates the value with the key without checking for an existing
	 * mapping.
	 *
	 * @return the value previously associated with key (or null if not
	 *         previously present).
	 */
	@Override
	public R replace(L key, R value) {
		return super.put(key, value);
	}

	@Override
	public R put(L key, R value) {
		// On a duplicate key the new value has already replaced the old one when the exception is
		// thrown. A key that was mapped to null can be put again without an exception.
		if (super.put(key, value) != null) {
			throw new IllegalStateException(key + " already exists in map");
		}

		return null;
	}
}
