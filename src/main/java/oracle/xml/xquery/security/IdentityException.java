package oracle.xml.xquery.security;

/**
 * Used to indicate that there is an error in user identity mapping.
 */
public class IdentityException extends Exception {
  
  private static final long serialVersionUID = 1L;

  /**
   * The message should name the user id that could not be mapped, because no cause is attached.
   */
  public IdentityException (String message) {
    super(message);
  }
  
}
