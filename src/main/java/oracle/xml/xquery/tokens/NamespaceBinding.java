package oracle.xml.xquery.tokens;

/**
 * A pair of strings that represent a namespace binding.
 **/
public interface NamespaceBinding {
	/**
	 * Returns the prefix for this namespace binding.
	 **/
	public String getPrefix();

	/**
	 * Returns the URI for this namespace binding.
	 **/
	public String getURI();

	/**
	 * Returns whether or not this name space binding has a URI.
	 * @return <tt>true</tt> if this name space binding has a URI,
     *         <tt>false</tt> otherwise
	 **/
	public boolean hasURI();

	/**
	 * Returns a materialized copy of this namespace binding.
	 * @return a namespace binding with the same prefix and URI contents
	 * but whose physical representation is independent of the receiver.
	 **/
	public NamespaceBinding materializeNamespaceBinding();
}
