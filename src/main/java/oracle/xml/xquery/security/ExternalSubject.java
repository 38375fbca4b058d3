package oracle.xml.xquery.security;

/**
 * ExternalSubjects are created through the {@link IdentityMapper} API.
 * Contrary to internal users, which are typically obtained from the JAAS subject repository, 
 * ExternalSubjects may be used to represent users from outside of JAAS.
 */
public interface ExternalSubject {
  
  /**
   * Get the user ID of this subject.
   * @return 
   */
  public String getUserId();
  
   /**
   * Get the password of this subject.
   * @return 
   */
  public byte[] getPassword();
  
}
