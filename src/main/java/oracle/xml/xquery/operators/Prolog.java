package oracle.xml.xquery.operators;

import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.Variable;

/**
 *
 * Classes implementing Prolog are responsible for returning the 
 * Components under their control.
 * 
 * @see oracle.xml.xquery.operators.Operator
 * @see oracle.xml.xquery.compiler.Variable
 * 
 * 
 */
public interface Prolog {

    /**
     * @return a list of all Operators under
     *          the control of this Prolog.
     */
    public List<? extends Operator> getOperators();
    
    
    /**
     * @return a list of all Variables under
     *          the control of this Prolog.
     */
    public List<? extends Variable> getVariables();
    
    /**
     * @return a complete set of all the Library Modules on which this
     * Prolog depends.
     */
    public Set<LibraryModule> getDependentModules(boolean recursive);
    
}
