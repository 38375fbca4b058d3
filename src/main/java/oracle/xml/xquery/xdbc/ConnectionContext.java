/*
 * Context tied to one Connection: the parent context and module loader go to Context, the kind is
 * always CONNECTION, and the connection given at construction is kept unchanged.
 */
package oracle.xml.xquery.xdbc;

import oracle.xml.xquery.operators.LibraryModuleLoader;

public final class ConnectionContext extends Context {

	final private Connection m_connection;
	
	public ConnectionContext( Connection connection, Context parentContext, LibraryModuleLoader moduleLoader ) {
		super( parentContext, moduleLoader );
		m_connection = connection;
	}

	@Override
	public ContextKind getContextKind() {
		return ContextKind.CONNECTION;
	}

	public Connection getConnection() {
		return m_connection;
	}
}
