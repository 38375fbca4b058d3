/*
 * Result item made by a result sequence: it takes that sequence's static context and reports the
 * sequence's connection as its own.
 */
package oracle.xml.xquery.xqjimpl;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQResultItem;

import oracle.xml.xquery.tokens.Token;

public final class OXQCResultItem extends OXQCItem implements XQResultItem {
   OXQCResultItem(Token token, OXQCResultSequence sequence) {
      super(token, sequence, sequence.getStaticContextXDBC());
   }

   public XQConnection getConnection() throws XQException {
      return ((OXQCResultSequence)this.getSequence()).getConnection();
   }
}
