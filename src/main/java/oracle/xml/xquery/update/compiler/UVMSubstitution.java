/*
 * Map from originals to substitutes, built on ProtectedIdentityMap. getSubstituteFor asks the
 * factory only for an original not yet present, so repeated lookups of the same original return
 * the same substitute.
 */
package oracle.xml.xquery.update.compiler;

import oracle.xml.xquery.util.ProtectedIdentityMap;

public class UVMSubstitution<T> extends ProtectedIdentityMap<T, T> {

	private static final long serialVersionUID = 1L;

	public interface Factory<T> {
		T create(T original);
	}
	
	private Factory<T> m_factory;
	
	public UVMSubstitution(Factory<T> factory) {
		m_factory = factory;
	}
	
	public T getSubstituteFor(T original) {
		// containsKey is used rather than a null check, so a null from the factory is stored and
		// returned on later calls without calling the factory again.
		if (!containsKey(original)) {
			put(original, m_factory.create(original));
		}
		return get(original);
	}
	
}
