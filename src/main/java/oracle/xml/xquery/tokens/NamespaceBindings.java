package oracle.xml.xquery.tokens;

import java.util.List;

/**
 * A set of namespace bindings, queried by prefix. A lookup returns null both when the prefix is
 * not bound and when it is bound without a URI, so null does not tell those two cases apart.
 */
public interface NamespaceBindings {
	/**
	 * Returns the list of NamespaceBindings in this NamespaceBindings
	 * @return list of NamespaceBindings in this NamespaceBindings
	 **/
	List<NamespaceBinding> getNamespaceBindings();

	/**
	 * Returns the namespace uri binding for the 
	 * input namespace prefix if available. If there is no
	 * namespace binding or a namespace uri for this prefix
	 * null is returned
	 */
	String getNamespaceBindingForPrefix(String prefix);

	/**
	 * detach the namespace bindings from the document
	 * @return detached namespace binding
	 */
	NamespaceBindings detachNamespaceBindings();
	
	/**
	 * returns true if these namespace bindings are the same as the 
	 * input namespace bindings, false otherwise.
	 */
	boolean isSameNamespaceBindings(NamespaceBindings another);
}
