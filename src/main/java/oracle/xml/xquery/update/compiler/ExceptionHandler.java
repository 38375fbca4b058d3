/*
 * Pairs one or more name tests with a jump label and the variables the handler writes.
 * getFirstMatch scans handlers in list order and picks the first whose name test matches the
 * exception's QName. copy substitutes the label and each variable through the copy context and
 * keeps the same name-test list.
 */
package oracle.xml.xquery.update.compiler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.core.MatchIterator;
import oracle.xml.xquery.update.compiler.tools.Tools;
import oracle.xml.xquery.update.rewriting.UVMCopyContext;

/**
 * This class represents exceptions handler.
 * This consist of created name test, jump instruction label
 * and list of output mutable variables.
 * 
 */
public class ExceptionHandler {

    /**
     * Any one matching test selects this handler.
     */
    private List<NameTest> m_nameTest;

    private Label m_label;

    private List<MutableVariable> m_vars;

    public ExceptionHandler(NameTest nameTest, Label label) {
        // Wraps the single test in a one-element list so matching treats both constructors alike.
        m_nameTest = new ArrayList<NameTest>(1);
        m_nameTest.add(nameTest);
        m_label = label;
        m_vars = new ArrayList<MutableVariable>();
    }
    
    public ExceptionHandler(List<NameTest> nameTestList, Label label) {
        // Stores the caller's list itself, so later changes to that list change this handler's
        // tests.
        m_nameTest = nameTestList;
        m_label = label;
        m_vars = new ArrayList<MutableVariable>();
    }
    
    public ExceptionHandler copy(UVMCopyContext context) {
        Label newLabel = (Label) context.getLabelSubstitution().getSubstituteFor(m_label);
        // The copy shares this handler's name-test list and starts with no variables; the loop
        // below adds the substitutes.
        ExceptionHandler newHandler = new ExceptionHandler(this.m_nameTest, newLabel);
        for (MutableVariable var : this.m_vars) {
            MutableVariable newVar = Tools.getSubstituteFor(context.getVariableSubstitution(), var);
            // Maps each old variable's content to its substitute's content in the cloning context.
            context.getCloningContext().setClone(var.getContent(), newVar.getContent());
            newHandler.add(newVar);
        }
        return newHandler;
    }

    public void extractOutputVariables(Set<MutableVariable> output) {
        output.addAll(m_vars);
    }

    public Label getLabel() {
        return m_label;
    }

    public void add(MutableVariable var) {
        m_vars.add(var);
    }

    public List<MutableVariable> getVariables() {
        return m_vars;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(m_nameTest).append(" -> ");
        sb.append(m_label).append(' ');
        for (MutableVariable var : m_vars) {
            sb.append(var).append(' ');
        }
        return sb.toString();
    }
    
    /**
     * Handlers are tried in list order and each handler's tests in their order, and the first hit
     * wins: with handlers A (tests x) and B (tests y, x), an exception named x selects A. An empty
     * list or no match gives null.
     */
    public static ExceptionHandler getFirstMatch(List<ExceptionHandler> handlers, XQueryException ex) {
        for (ExceptionHandler handler : handlers) {
            for (NameTest nameTest : handler.m_nameTest) {
                if (MatchIterator.doNameTest(nameTest, ex.getQName()))
                    return handler;
            }
        }
        return null;
    }
}
