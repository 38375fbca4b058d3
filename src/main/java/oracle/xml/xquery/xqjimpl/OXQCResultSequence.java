/*
 * Result sequence over the token iterator of an executed expression. It wraps each token in an
 * OXQCResultItem, and closing it closes the expression's current result and unbinds the
 * expression's engine-level external variables.
 */
package oracle.xml.xquery.xqjimpl;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQResultSequence;

import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class OXQCResultSequence extends OXQCSequence implements XQResultSequence {
   private final OXQCExpressionBase expression;

   OXQCResultSequence(TokenIterator iterator, OXQCExpressionBase expression, Context context, Context executionContext, boolean flag) {
      super(iterator, context, flag);
      this.expression = expression;

      try {
         // Registers the execution context's resource closer with this sequence's closer, so
         // execution resources are closed together with the sequence; a failure here becomes an
         // unchecked IllegalStateException.
         this.closer.registerResource(executionContext.getResourceCloser());
      } catch (XQuerySystemException e) {
         throw new IllegalStateException(e);
      }
   }

   public void closeSequence() {
      this.expression.closeCurrentResultSequence(true);
      this.expression.unbindXDBCExternalVariables();
   }

   protected XQItem createItem(Token token) {
      return new OXQCResultItem(token, this);
   }

   public XQConnection getConnection() throws XQException {
      this.doOpenCheck();
      return this.expression.getConnection();
   }

   public final void close() throws XQException {
      // The isClosed guard makes repeated close calls do nothing.
      if (!this.isClosed()) {
         super.close();
      }

   }
}
