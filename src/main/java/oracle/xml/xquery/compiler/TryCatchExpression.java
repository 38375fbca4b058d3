/*
 * Represents a try/catch expression: one try body plus an ordered list of catch clauses, each
 * holding name tests, a body and the catch variables bound when it runs. The try body and every
 * catch body are its children, and its static type is the alternation of all their types. It is
 * classified as sequential and rejects any updating sub-expression. Instruction generation pushes
 * the handlers, emits the try body, pops them and jumps to an end label, then lays out each catch
 * body after its own label, with the catch variables replaced by fresh mutable variables.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.compiler.ExceptionHandler;
import oracle.xml.xquery.update.compiler.Goto;
import oracle.xml.xquery.update.compiler.Label;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.update.compiler.SetLabel;
import oracle.xml.xquery.update.compiler.TryPop;
import oracle.xml.xquery.update.compiler.TryPush;
import oracle.xml.xquery.update.compiler.UnsetLabel;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class TryCatchExpression extends SecondOrderExpression {

    /**
     * Holds the lists exactly as passed in; getters hand back the same list objects.
     */
    public static class CatchClause {

        private List<NameTest> m_tests;
        private Expression m_body;
        private List<CatchClauseVariable> m_vars;

        public CatchClause(List<NameTest> tests, Expression body, List<CatchClauseVariable> vars) {

            m_tests = tests;
            m_body = body;
            m_vars = vars;
        }

        public List<NameTest> getTests() {

            return m_tests;
        }

        public Expression getBody() {

            return m_body;
        }

        public void setBody(Expression body) {

            m_body = body;
        }

        public List<CatchClauseVariable> getVars() {

            return m_vars;
        }
    }

    private Expression m_tryExpr;
    private List<CatchClause> m_catchClauses;

    public TryCatchExpression(Context ctx, Expression body, List<CatchClause> clauses) {
        super(ctx, Expression.TRYCATCH);
        m_tryExpr = body;
        m_catchClauses = clauses;
    }

    public Expression getTryExpr() {

        return m_tryExpr;
    }

    public List<CatchClause> getCatchClauses() {

        return m_catchClauses;
    }

    /**
     * The try body comes first, then the catch bodies in clause order; getChildren returns this
     * list.
     */
    public List<Expression> getSecondOrderFunctions() {
        List<Expression> result = new ArrayList<Expression>();
        result.add(m_tryExpr);
        for (CatchClause cc : m_catchClauses) {
            result.add(cc.getBody());
        }

        return result;
    }

    /**
     * Variables of all clauses are flattened in clause order; the try body binds none.
     */
    public List<Variable> getSecondOrderVariables() {

        List<Variable> result = new ArrayList<Variable>();
        for (CatchClause cc : m_catchClauses) {
            result.addAll(cc.getVars());
        }

        return result;
    }

    /**
     * Each clause body and each catch variable is copied with the same substitution, and the
     * name-test list is a new list of the same NameTest objects.
     */
    protected Expression copyImpl(Substitution vars) {

        List<CatchClause> ccs = new ArrayList<CatchClause>();
        for (CatchClause cc : m_catchClauses) {
            Expression body = cc.getBody().copy(vars);

            List<CatchClauseVariable> ccvars = new ArrayList<CatchClauseVariable>();
            for( CatchClauseVariable ccvar : cc.getVars() ){
                // The cast expects copying a catch variable to yield another catch variable.
                ccvars.add( (CatchClauseVariable)ccvar.copy( vars ) );
            }

            List<NameTest> nameTests =  new ArrayList<NameTest>(cc.getTests());
            
            ccs.add(new CatchClause(nameTests, body, ccvars ) );
        }

        Expression result;

        Expression tryExpr = m_tryExpr.copy( vars );

        result = new TryCatchExpression(m_ctx, tryExpr, ccs);

        return result;

    }

     public List<Expression> getChildren(){
         return getSecondOrderFunctions();
     }

    public void replaceChild(Expression child, Expression newChild) {

        // Compares by identity; a match on the try body stops there, and otherwise only the first
        // catch body that matches is replaced.
        if (m_tryExpr == child)
            m_tryExpr = newChild;
        else {
            for (CatchClause cc:m_catchClauses) {
                    if (cc.getBody() == child) {
                        cc.setBody(newChild);
                        return;
                    }
            }
        }
    }

    protected ExpressionCategory getCategoryNoCache() {
        // Always sequential, independent of the children.
        return ExpressionCategory.SEQUENTIAL;
    }

    protected ExpressionCategory categoryCheckNoCache() throws XQueryException {
        // Children are checked in try-then-catch order, and the first updating one raises XUST0001
        // at this node's source location.
        List<Expression> subExpressions = getChildren();
        for (Expression subExpression : subExpressions) {
            ExpressionCategory category = subExpression.categoryCheck();
            if (category == ExpressionCategory.UPDATING) {
                throw XQueryUpdateException.XUST0001.create(getSourceLocation(), new Object[0]);
            }
        }
        return ExpressionCategory.SEQUENTIAL;
    }


    protected XQueryType typeCheckNoCache(boolean useStructuralInfo, boolean applyLD) throws XQueryException {

        XQueryType result = m_tryExpr.typeCheck(useStructuralInfo, applyLD);
        for (CatchClause cc : m_catchClauses) {
            // With a try type T and clauses giving C1 and C2, the result is
            // alternateOf(alternateOf(T, C1), C2).
            result = XQueryType.alternateOf(result, cc.getBody().typeCheck(useStructuralInfo, applyLD));
        }
        return result;
    }

    protected XQueryType returnTypeNoCache(boolean useStructuralInfo) {

        // Same fold as typeCheckNoCache, but only reads the cached or computed return types.
        XQueryType result = m_tryExpr.returnType(useStructuralInfo);
        for (CatchClause cc : m_catchClauses) {
            result = XQueryType.alternateOf(result, cc.getBody().returnType(useStructuralInfo));
        }
        return result;
    }

    protected TokenIterator codeGenImpl(CodeGenData optData) throws XQueryException {

        throw new UnsupportedOperationException();
    }

    protected void instructionGenImpl(InstructionGenData igd, MutableVariable result) throws XQueryException {
        List<ExceptionHandler> handlers = new ArrayList<ExceptionHandler>();
        List<Label> labels = new ArrayList<Label>();
        List<Expression> bodies = new ArrayList<Expression>();
        // For each clause: a fresh label, a handler pairing its name tests with that label, and
        // one fresh mutable variable per catch variable, added to the handler in the clause's
        // variable order.
        for (CatchClause clause : m_catchClauses) {
            Label l = igd.newLabel();
            labels.add(l);
            ExceptionHandler h = new ExceptionHandler(clause.getTests(), l);
            handlers.add(h);
            Substitution sub = new Substitution();
            for (CatchClauseVariable catchVar : clause.getVars()) {
                MutableVariable mVar = igd.newMutableVariable(m_ctx);
                sub.put(catchVar, mVar);
                h.add(mVar);
            }

            Expression body = clause.getBody();
            // The body is copied only when variables need substituting, so a clause without
            // variables reuses its original body.
            if (!sub.isEmpty()) {
                body = body.copy(sub);
            }
            bodies.add(body);
        }

        // Handlers are pushed before the try body so exceptions from its instructions reach them,
        // and popped once it completes normally.
        igd.addInstruction(new TryPush(handlers));
        m_tryExpr.instructionGen(igd, result);
        igd.addInstruction(new TryPop());

        // One Goto object is reused for every jump to the end label.
        Label endLabel = igd.newLabel();
        Goto gotoEnd = new Goto(endLabel);
        igd.addInstruction(gotoEnd);
        // With two clauses the layout is TryPush, try body, TryPop, Goto end, Set L1, body 1,
        // Unset L1, Goto end, Set L2, body 2, Unset L2, Set end, Unset end.
        for (int i = 0; i < m_catchClauses.size(); i++) {
            Label cl = labels.get(i);
            Expression body = bodies.get(i);
            // catch handler code
            igd.addInstruction(new SetLabel(cl));
            // The try body and every catch body write into the same result variable, so whichever
            // runs supplies the value.
            body.instructionGen(igd, result);
            igd.addInstruction(new UnsetLabel(cl));
            // The last clause falls straight through to the end label, so it needs no jump.
            if (i < m_catchClauses.size() - 1) {
                igd.addInstruction(gotoEnd);
            }
        }
        igd.addInstruction(new SetLabel(endLabel));
        igd.addInstruction(new UnsetLabel(endLabel));

    }


    /**
     * Name tests are joined by " | " and catch variables by ", ", each clause as "catch tests
     * (vars) {" with its body one level deeper.
     */
    public void toString(StringBuilder sb, int level) {

        String indent = StringTools.indent(level);

        sb.append(indent).append("try {\n");
        m_tryExpr.toString(sb, level + 1);
        sb.append('\n');
        sb.append(indent).append("}");
        for (CatchClause cc : m_catchClauses) {

            sb.append('\n');
            sb.append(indent);
            sb.append("catch ");
            boolean first = true;
            for (NameTest nt : cc.getTests()) {
                if (!first)
                    sb.append(" | ");
                first = false;
                sb.append(nt.toString());
            }
            sb.append(" (");
            first = true;
            for (Variable clausVar :cc.getVars()) {
                if (!first)
                    sb.append(", ");
                first = false;
                sb.append(clausVar.toString());
            }
            sb.append(") {").append('\n');
            cc.getBody().toString(sb, level + 1);
            sb.append("\n");
            sb.append(indent).append("}");
        }
    }

    public void accept(ExpressionVisitor visitor) {

        visitor.visitTryCatchExpression(this);
    }
}
