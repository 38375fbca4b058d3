package oracle.xml.xquery.security;

/**
 * An interface for user identity mapping.
 * ExternalSubjects are used when performing identity mapping.
 */
public interface IdentityMapper {
  /**
   * Maps the given user id to an external subject.
   * @param userId
   * @return
   */
  public ExternalSubject getExternalUser(String userId) throws IdentityException;
}
