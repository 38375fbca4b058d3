package oracle.xml.xquery.operators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.ExternalVariable;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.parser.XQueryCompilerBase;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.util.Pair;

/**
 * The declarations of a module written by the user, as the compiler delivered them: functions
 * (user defined functions and scripting routines), external functions, global and external
 * variables, and the imported library modules.
 */
public class UserProlog implements Prolog {

    private final List<Operator> m_functions = new ArrayList<Operator>();
    private final List<Routine> m_externalFunctions = new ArrayList<Routine>();
    private final List<ForLetVariable> m_globalVariables = new ArrayList<ForLetVariable>();
    private final List<ExternalVariable> m_externalVariables = new ArrayList<ExternalVariable>();
    /**
     * Keeps import order and holds a module only once when several results import it.
     */
    private final Set<LibraryModule> m_importedModules = new LinkedHashSet<LibraryModule>();

    /**
     * Adds the declarations of a compilation result.
     */
    public void add(XQueryCompilerBase.Result result) {
        m_functions.addAll(result.getFunctions());
        m_externalFunctions.addAll(result.getExternalFunctions());
        m_globalVariables.addAll(result.getGlobalVariables());
        m_externalVariables.addAll(result.getExternalVariables());
        // Only the imported module is kept; the source location of the import is dropped.
        for (Pair<XQuerySourceLocation, LibraryModule> imp : result.getModuleImports()) {
            m_importedModules.add(imp.second());
        }
    }

    /**
     * The declared functions followed by the external functions.
     */
    public List<Operator> getOperators() {
        // A new list on each call, sized for both parts, so changes to it do not reach the prolog.
        List<Operator> all = new ArrayList<Operator>(m_functions.size() + m_externalFunctions.size());
        all.addAll(m_functions);
        all.addAll(m_externalFunctions);
        return all;
    }

    /**
     * The functions declared in the module (user defined functions and routines), in order.
     */
    public List<Operator> getFunctions() {
        // The live list, not a copy: adding to it changes the prolog.
        return m_functions;
    }

    public List<UserDefinedFunction> getUserDefinedFunctions() {
        List<UserDefinedFunction> udfs = new ArrayList<UserDefinedFunction>();
        for (Operator op : m_functions) {
            // The kind check guards the cast below; an operator of another kind is skipped, never
            // cast.
            if (op.getKind() == Operator.KIND_USER_DEFINED_FUNCTION) {
                udfs.add((UserDefinedFunction) op);
            }
        }
        return udfs;
    }

    /**
     * The declared functions implemented by scripting (XQSE) routines.
     */
    public List<Routine> getXQSERoutines() {
        List<Routine> routines = new ArrayList<Routine>();
        for (Operator op : m_functions) {
            if (op.getKind() == Operator.KIND_ROUTINE && ((Routine) op).getImplementationDetails()
                    .getImplementation() == ImplementationDetails.Implementation.XQSE) {
                routines.add((Routine) op);
            }
        }
        return routines;
    }

    public List<Routine> getExternalFunctions() {
        return m_externalFunctions;
    }

    /**
     * The global variables in declaration order.
     */
    public List<ForLetVariable> getGlobalVariables() {
        return m_globalVariables;
    }

    public List<ExternalVariable> getExternalVariables() {
        return m_externalVariables;
    }

    /**
     * The global variables followed by the external variables.
     */
    public List<? extends Variable> getVariables() {
        List<Variable> all = new ArrayList<Variable>(m_globalVariables.size() + m_externalVariables.size());
        all.addAll(m_globalVariables);
        all.addAll(m_externalVariables);
        return all;
    }

    /**
     * The modules imported here and, if transitive, the modules they depend on.
     */
    public Set<LibraryModule> getDependentModules(boolean transitive) {
        if (!transitive) {
            // A read-only view of the live set, so it shows modules that later add calls import.
            return Collections.unmodifiableSet(m_importedModules);
        }
        // Each import is followed by its own dependencies, depth first, in import order.
        Set<LibraryModule> all = new LinkedHashSet<LibraryModule>();
        for (LibraryModule m : m_importedModules) {
            // A module already collected is not expanded again. Example: importing A and B where A
            // depends on B gives A, B and B's dependencies while expanding A, so B's turn adds
            // nothing.
            if (all.add(m)) {
                all.addAll(m.getProlog().getDependentModules(true));
            }
        }
        return all;
    }
}
