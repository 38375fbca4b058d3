/*
 * Refuses to substitute exception handlers: every call to create throws IllegalStateException,
 * whatever handler is passed in.
 */
package oracle.xml.xquery.update.compiler;

public class DefaultExceptionHandlerSubstitutionFactory implements UVMSubstitution.Factory<ExceptionHandler> {

    /**
     * {@inheritDoc}
     * 
     * @see oracle.xml.xquery.update.compiler.UVMSubstitution.Factory#create(java.lang.Object)
     */
    @Override
    public ExceptionHandler create(ExceptionHandler original) {
        throw new IllegalStateException();
    }
}
