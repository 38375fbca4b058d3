/*
 * Scripting while loop over a test expression and a body. Its value type is always the empty
 * sequence and its category is SEQUENTIAL, and a body of category S_UPDATING is rejected. Iterator
 * code generation is unsupported; instructionGenImpl lowers the loop into labels and jumps. It
 * evaluates the test into a temporary, commits, and jumps to the break label when not(test).
 * Otherwise it runs the body, jumps back to the start, and after the loop assigns the empty
 * sequence to the result variable.
 */
package oracle.xml.xquery.compiler;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.context.BaseContextOperators;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryScriptingException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.operators.UserDefinedFunction;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.compiler.Commit;
import oracle.xml.xquery.update.compiler.ExpressionHandle;
import oracle.xml.xquery.update.compiler.Goto;
import oracle.xml.xquery.update.compiler.If;
import oracle.xml.xquery.update.compiler.Label;
import oracle.xml.xquery.update.compiler.MSet;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.update.compiler.SetLabel;
import oracle.xml.xquery.util.CollectionTools;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class WhileExpression extends Expression {

    private Expression m_test;
    private Expression m_body;

    public WhileExpression(Context ctx, Expression test, Expression body) {
        super(ctx, Expression.WHILE);
        m_test = test;
        m_body = body;
    }

    public Expression getTest() {
        return m_test;
    }

    public Expression getBody() {
        return m_body;
    }

    public void setTest(Expression e) {
        m_test = e;
    }

    public void setBody(Expression e) {
        m_body = e;
    }

    @Override
    public List<Expression> getChildren() {
        // The list is ordered test first, then body.
        return CollectionTools.newList(m_test, m_body);
    }

    @Override
    public void replaceChild(Expression oldChild, Expression newChild) {
        // Both fields are checked, so if test and body are the same object, both are replaced.
        if (m_test == oldChild) m_test = newChild;
        if (m_body == oldChild) m_body = newChild;
    }
    
    @Override
    protected Expression copyImpl() {
        // Deep-copies both children without any substitution.
        return new WhileExpression(m_ctx, m_test.copy(), m_body.copy()); 
    }
    
    @Override
    protected Expression copyImpl(Substitution subst) {
        return new WhileExpression(m_ctx, m_test.copy(subst), m_body.copy(subst));
    }
    
    @Override
    public void accept(ExpressionVisitor v) {
        v.visitWhileExpression(this);
    }

    ///////////////////////////////////////////////////////////////////////

    @Override
    protected XQueryType returnTypeNoCache(boolean sgo) {
        return XQueryType.EMPTY_SEQ;
    }

    @Override
    protected XQueryType typeCheckNoCache(boolean sgo, boolean prn) throws XQueryException {
        // Both children are type checked only for their errors; the loop's own type stays the
        // empty sequence.
        m_test.typeCheck(sgo, prn);
        m_body.typeCheck(sgo, prn);

        return returnType(sgo);
    }

    @Override
    protected ExpressionCategory getCategoryNoCache() {
        // Only SCRIPTING_EXTENSION is accepted; any other profile throws IllegalStateException
        // naming it.
        LanguageProfile langProfile = m_ctx.getLanguageProfile();
        switch (langProfile) {
        case SCRIPTING_EXTENSION:
            // In debug mode, an S_UPDATING body is turned into an internal exception here, while
            // categoryCheckNoCache reports it to the user.
            if (XQRL.DEBUG_CATEGORY_INFERENCE) {
                try {
                    ExpressionCategory.assertNoCategory(m_body.getCategory(), ExpressionCategory.S_UPDATING); 
                } catch (ExpressionCategory.InvalidCategoryException e) {
                    throw e.asInternalException(getSourceLocation()); 
                }
            }
            return ExpressionCategory.SEQUENTIAL;
        default:
            throw new IllegalStateException(String.valueOf(langProfile));
        }
    }
    
    @Override
    protected ExpressionCategory categoryCheckNoCache() throws XQueryException {
        // The test's category is checked only for errors. An S_UPDATING body is reported as
        // SXST0002 at the loop's location, with no arguments.
        m_test.categoryCheck();
        ExpressionCategory bodyCat = m_body.categoryCheck();

        try {
            ExpressionCategory.assertNoCategory(bodyCat, ExpressionCategory.S_UPDATING);
        } catch (ExpressionCategory.InvalidCategoryException e) {
            throw XQueryScriptingException.SXST0002.create(getSourceLocation(), new Object[0]);
        }
        return ExpressionCategory.SEQUENTIAL;
    }

    ///////////////////////////////////////////////////////////////////////

    @Override
    public boolean isFunction(Set<UserDefinedFunction> visited) {
        return false;
    }
    
    ///////////////////////////////////////////////////////////////////////
    
    @Override
    protected TokenIterator codeGenImpl(CodeGenData cgd) throws XQueryException {
        // Loops exist only as instructions, so any caller that generates iterators over a while
        // must not reach this.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void instructionGenImpl(InstructionGenData igd, MutableVariable resultVar) throws XQueryException {

        // label before test
        
        Label startLabel = igd.newLabel();
        // The start label comes before the test so that the Goto at the end re-evaluates the test
        // on each pass.
        igd.addInstruction(new SetLabel(startLabel));

        // The break label is created now for the If to target, but it is placed only after the
        // Goto.
        Label breakLabel = igd.newLabel();
        
        MutableVariable testValue = igd.newMutableVariable(m_ctx);
        XQuerySourceLocation srcLoc = m_test.getSourceLocation();
        m_test.instructionGen(igd, testValue);
        // The Commit follows the test's instructions and carries the test's source location.
        igd.addInstruction(new Commit(srcLoc));
 
        // leave the loop if test is false
        
        FirstOrderExpression notExpr = new FirstOrderExpression(
                m_ctx, 
                CompilerConstants.NOT, 
                CollectionTools.newList(testValue.createRef(m_ctx)));
                
        // NOT over a reference to testValue makes the If jump to the break label when the test is
        // false, skipping the body and the Goto.
        If ifInstr = new If(new ExpressionHandle(notExpr), breakLabel);
        igd.addInstruction(ifInstr);
        
        // body code
        
        m_body.instructionGen(igd, igd.newMutableVariable(m_ctx));
        
        // jump back to start
                
        igd.addInstruction(new Goto(startLabel));
        
        // jump here if test is false
        
        igd.addInstruction(new SetLabel(breakLabel));

        // assign empty result to result variable
        
        igd.addInstruction(new MSet(
                new ExpressionHandle(new FirstOrderExpression(
                                m_ctx,
                                BaseContextOperators.CONCATENATE, 
                                Collections.<Expression>emptyList())),
                resultVar,
                true));
    }

    ///////////////////////////////////////////////////////////////////////

    @Override
    public void toString(StringBuilder out, int indent) {
        // Prints "while(", the indented test, ")" and the indented body, one level deeper than the
        // loop.
        out.append(StringTools.indent(indent)).append("while(\n");
        m_test.toString(out, indent + 1);
        out.append(StringTools.indent(indent)).append(")\n");
        m_body.toString(out, indent + 1);
    }
}
