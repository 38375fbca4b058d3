/*
 * A prepared statement that keeps the superclass constructor but makes cloning, compiling,
 * parsing, semantic and type checking, external function binding and node-id declarations throw
 * UnsupportedOperationException. Only inherited members not overridden here stay usable.
 */
package oracle.xml.xquery.xdbcimpl;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.xdbc.Connection;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.PreparedStatement;

class CloneXQueryPreparedStatementImpl extends XQueryPreparedStatementImpl implements PreparedStatement{

   protected CloneXQueryPreparedStatementImpl(final Connection connection, final Context context) {
      super(connection, context);
   }

   @Override
   public PreparedStatement cloneStatement() {
      throw new UnsupportedOperationException();
   }

   /**
    * These no-argument parse, semanticCheck and typeCheck differ in signature from
    * AbstractStatement's pipeline stages, so they do not replace those steps.
    */
   protected final boolean parse() {
      throw new UnsupportedOperationException();
   }

   @Override
   public void compileQuery() {
      throw new UnsupportedOperationException();
   }

   protected void semanticCheck() throws XQueryException {
      throw new UnsupportedOperationException();
   }

   protected void  typeCheck()  {
      throw new UnsupportedOperationException();
   }

   public void bindExternalFunction(final QNameToken function, final String pckg) {
      throw new UnsupportedOperationException();
   }

   public void declareExternalVariableWithNodeIds(final QNameToken name) {
      throw new UnsupportedOperationException();
   }

   public void declareCurrentNodeWithNodeIds() {
      throw new UnsupportedOperationException();
   }
}
