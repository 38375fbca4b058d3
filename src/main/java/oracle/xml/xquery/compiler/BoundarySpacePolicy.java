package oracle.xml.xquery.compiler;

/**
 * Possible values of <tt>boundary-space</tt> statement.
 */
public enum BoundarySpacePolicy {
    /**
     * Keeps boundary whitespace.
     */
    PRESERVE,
    /**
     * Removes boundary whitespace.
     */
    STRIP
};
