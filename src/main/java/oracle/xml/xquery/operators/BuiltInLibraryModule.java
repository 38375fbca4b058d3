/*
 * Keeps the built-in operators as an in-memory library module that serves as its own prolog,
 * reporting no variables and no dependent modules; the loaded flag starts false and changes only
 * through setLoaded.
 */
package oracle.xml.xquery.operators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.resolvers.XQueryEntityLocator;

public class BuiltInLibraryModule implements LibraryModule, Prolog {

    /**
     * Filled by addOperator in call order; duplicates are kept.
     */
    List<BaseOperator> m_operators = new ArrayList<BaseOperator>();
    XQueryEntityLocator m_locator;
    
    boolean m_loaded;
    
    public BuiltInLibraryModule(XQueryEntityLocator locator) {
        m_locator = locator;
        m_loaded = false;
    }
    
    public void addOperator(BaseOperator operator) {
        m_operators.add(operator);
    }
    
    public List<BaseOperator> getOperators() {
        // Returns the live list, so changes by callers affect this module.
        return m_operators;
    }

    @Override
    public boolean isLoaded() {
        return m_loaded;
    }

    public void setLoaded(boolean loaded) {
        m_loaded = loaded;
    }
    
    @Override
    public XQueryEntityLocator getLocator() {
        return m_locator;
    }

    @Override
    public Prolog getProlog() {
        // The module is its own Prolog, so the two methods below answer for it.
        return this;
    }

    // Prolog methods
    @Override
    public List<? extends Variable> getVariables() {
        return Collections.emptyList();
    }

    @Override
    public Set<LibraryModule> getDependentModules(boolean transitive) {
        return Collections.emptySet();
    }
}
