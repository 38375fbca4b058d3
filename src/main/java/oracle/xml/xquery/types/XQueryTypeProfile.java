package oracle.xml.xquery.types;

import oracle.xml.xquery.tokens.QNameToken;

 /*
  * Read-only profile information of a type, such as whether it is
  * simple or has mixed content.
  */
public interface XQueryTypeProfile {

  /**
   * Exposes profile data only; nothing here changes the type.
   */
  public QNameToken getTypeQName();

  public boolean isSimple();
  public boolean isMixedContent();
  public boolean isEmptyContent();
  public boolean isSimpleContent();
  public boolean isID();
  public boolean isIDREF();
  public boolean isIDREFS();
  public byte getFlags();
}
