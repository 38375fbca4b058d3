/*
 * Builds a substitute cursor whose name is the original name followed by this factory's identity
 * hash, keeping the return type; with name "c" and hash 12345 the substitute is named "c12345".
 */
package oracle.xml.xquery.update.compiler;

public class DefaultCursorSubstitutionFactory implements UVMSubstitution.Factory<Cursor> {

    /**
     * {@inheritDoc}
     * 
     * @see oracle.xml.xquery.update.compiler.UVMSubstitution.Factory#create(java.lang.Object)
     */
    @Override
    public Cursor create(Cursor original) {
        return new Cursor(original.getName() + System.identityHashCode(this), original.returnType());
    }
}
