package oracle.xml.xquery.compiler;

/**
 * The construction mode of the prolog: constructed elements keep the types of their content
 * (PRESERVE) or become untyped (STRIP). X_PRESERVE_FULL is the engine's own mode that, beyond
 * PRESERVE, keeps the atomic content of constructed elements and attributes as typed values.
 */
public enum ConstructionMode
{
  PRESERVE,
  STRIP,
  /**
   * This is not one of the standard modes, so only the engine can set it.
   */
  X_PRESERVE_FULL
}
