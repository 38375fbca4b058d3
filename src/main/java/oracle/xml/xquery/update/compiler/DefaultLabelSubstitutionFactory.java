/*
 * Builds a substitute label named by the original name followed by this factory's identity hash,
 * so "L1" with hash 777 becomes "L1777".
 */
package oracle.xml.xquery.update.compiler;

public class DefaultLabelSubstitutionFactory implements UVMSubstitution.Factory<Label> {

    /**
     * {@inheritDoc}
     * 
     * @see oracle.xml.xquery.update.compiler.UVMSubstitution.Factory#create(java.lang.Object)
     */
    @Override
    public Label create(Label original) {
        return new Label(original.getName() + System.identityHashCode(this));
    }
}
