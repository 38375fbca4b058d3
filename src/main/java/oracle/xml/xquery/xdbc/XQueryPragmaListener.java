package oracle.xml.xquery.xdbc;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.operators.Operator;

/**
 * Instances of this interface are notified of pragmas.
 *
 */
public interface XQueryPragmaListener {

	public final static int PRAGMA = 1, EXTENSION = 2;

	public void pragma( int type, String namespace, String contents, XQuerySourceLocation location )
			throws XQueryException;

	public void configureOperator( Operator operator ) throws XQueryException;

	/**
	 * Creates a listener for one context, so listener state need not be shared between contexts.
	 */
	interface Factory {
		XQueryPragmaListener createPragmaListener( Context context );
	}

}
