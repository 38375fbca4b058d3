/*
 * Holds a user ID and password given at construction and returns them unchanged; both fields are
 * final and never reassigned.
 */
package oracle.xml.xquery.security;

/**
 * An implementation of an external subject.
 */
public class ExternalSubjectImpl implements ExternalSubject {
  private final String _nm;
  private final byte[] _p;
  
  public ExternalSubjectImpl(String userId, byte[] password) {
    _nm = userId;
    _p = password;
  }
  
  public String getUserId() {
    return _nm;
  }
  
  public byte[] getPassword() {
    return _p;
  }
  
}
