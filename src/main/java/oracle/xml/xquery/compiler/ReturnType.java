package oracle.xml.xquery.compiler;

/**
 * The type checkers the optimizers infer types with: STRUCTURAL keeps the structure of node
 * content in the inferred types (the LD optimizer), NOT_STRUCTURAL does not. Both are optimistic:
 * what can only fail at run time is left to run time.
 */
public final class ReturnType
{
  /**
   * These are built once when the class loads and shared by every caller.
   */
  public static final TypeChecker STRUCTURAL = TypeCheckerImpl.createInstance(true, true);
  public static final TypeChecker NOT_STRUCTURAL = TypeCheckerImpl.createInstance(true, false);

  /**
   * The class is not instantiable; it only holds the two constants.
   */
  private ReturnType()
  {
  }
}
