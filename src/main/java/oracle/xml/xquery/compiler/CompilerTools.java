package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.LetClause;
import oracle.xml.xquery.compiler.tools.Cardinality;
import oracle.xml.xquery.constraints.IdentityConstraint;
import oracle.xml.xquery.context.BaseContextOperators;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.operators.ExternalImplementationDetails;
import oracle.xml.xquery.operators.ImplementationDetails;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.OperatorAnnotation;
import oracle.xml.xquery.operators.Routine;
import oracle.xml.xquery.operators.UserDefinedFunction;
import oracle.xml.xquery.operators.XQSEImplementationDetails;
import oracle.xml.xquery.operators.XQueryImplementationDetails;
import oracle.xml.xquery.rewriting.framework.Optimizer;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.rewriting.framework.OptimizerFactory;
import oracle.xml.xquery.rewriting.framework.OptimizerOptions;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.AttributeAxisTypeVisitor;
import oracle.xml.xquery.types.ChildAxisTypeVisitor;
import oracle.xml.xquery.types.ImportTypeVisitor;
import oracle.xml.xquery.types.PromoteTypeVisitor;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeDocumentNode;
import oracle.xml.xquery.types.XQueryTypeManager;
import oracle.xml.xquery.types.XQueryTypeNode;
import oracle.xml.xquery.types.XQueryTypeTools;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.Context;

/**
 * Helper methods used during the different phases of compilation.
 */
public abstract class CompilerTools {
    
    private static int identifierCounter = 0;
    
    static public final char YES = '\u0000';

    static public final char NO = '\u0001';

    static public final char PRESERVE = '\u0002';

    /** Compare two IdentityConstraint.PathStep lists for equality. */
    static public boolean equalPathSteps(List<IdentityConstraint.PathStep> l1, List<IdentityConstraint.PathStep> l2) {
        if (l1.size() != l2.size()) {
            return false;
        }
        for (int i = 0; i < l1.size(); i++) {
            if (!l1.get(i).equals(l2.get(i))) {
                return false;
            }
        }
        return true;
    }
    
    //::::::::::::::::::::::::::::::::: Type Handling Methods ::::::::::::::::::::::::::::::::::

    /**
     * Converts a type created in an external context manager into a
     * type. If the type can not be found then null will be returned.
     *
     * @param ctx The type manager to which the foreign type should be
     * connected.
     *
     * @param type An external XQueryType.
     *
     * @return The XQueryType connected to ctx, or null if no such
     * type can be constructed. Note that in some cases the resulting
     * type can differ from the foreign type, since only types
     * supported in the foreign context may be used.
     */
    static public XQueryType findByForeignType(XQueryTypeManager ctx, XQueryType type) {
        boolean doc = false;

        XQueryType prime = type.primeType();

        if (prime.isDocument()) {
            doc = true;

            prime = prime.effectiveType();
        }

        XQueryType imported;
        try {
            imported = XQueryType.of( prime.visit(new ImportTypeVisitor(ctx)), ctx);
        } catch (ImportTypeVisitor.InvalidTypeException e) {
            return null;
        }

        if (doc) {
            try {
                imported = XQueryType.of(XQueryTypeDocumentNode.of(imported), ctx);
            } catch (XQueryException e) {
                throw new IllegalStateException(e.toString(), e);
            }
        }

        return XQueryType.of(imported, type.quantifier());
    }

    //:::::::::::::::::::::::::::::::::::::: Type Methods ::::::::::::::::::::::::::::::::::::::

    /**
     * Utility class used in rewrite rules that want to determine if
     * two expression use the same path steps. Used in {@link
     * CompilerTools#addEQMappings(Expression,Collection)}.
     */
    static public class VariablePathStepMapping {
        Variable m_var;
        List<IdentityConstraint.PathStep> m_step;

        /**
         * Instantiates a new VariablePathStepMapping.
         * 
         * @param var      The variable the path starts from.
         * @param step     List of steps.
         */
        public VariablePathStepMapping(Variable var, List<IdentityConstraint.PathStep> step) {
            m_var = var;
            m_step = step;
            if (step == null)  throw new IllegalArgumentException("step can not be null");
        
        }

        /**
         * Instantiates a new VariablePathStepMapping.
         * 
         * @param var      The variable the path starts from.
         */
        public VariablePathStepMapping(Variable var) {
            this(var, new ArrayList<IdentityConstraint.PathStep>());
        }
        
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof VariablePathStepMapping)) {
                return false;
            }
            VariablePathStepMapping v = (VariablePathStepMapping) o;
            return m_var.equals(v.m_var) && m_step.equals(v.m_step);
        }

        public Variable getVar() {
            return m_var;
        }

        public List<IdentityConstraint.PathStep> getStep() {
            return m_step;
        }

        @Override
        public int hashCode() {
            return m_var.hashCode() + (m_step == null ? 0 : m_step.hashCode());
        }

        @Override
        public String toString() {
            return "Variable: " + m_var + " Step: " + m_step;
        }
    }

    /**
     * Extract equality mappings of form 
     * boolefv(eq($var1,$var2))
     * and
     * boolefv(and(eq($var1,$var2),...))
     * where $var1 and $var2 are of form $var/a/b/c.
     * 
     * @param e expression where the method looks for mappings.
     * @param ret where the mappings are added.
     */
    static public void addEQMappings(Expression e,
            Collection<VariablePathStepMapping[]> ret) {
        switch (e.getExpressionKind()) {
        case Expression.FIRSTORDER: {
            FirstOrderExpression foe = (FirstOrderExpression) e;
            List<Expression> l = foe.getArguments();
            Operator op = foe.getOperator();
            if (op == CompilerConstants.BOOLEFFVALUE) {
                addEQMappings(l.get(0), ret);
            } else if (op.getKind() == Operator.KIND_BASE_OPERATOR
                    && ((BaseOperator) op).getOperator() == BaseOperator.OperationKind.EQ) {
                VariablePathStepMapping v1 = getPath(l.get(0));
                VariablePathStepMapping v2 = getPath(l.get(1));
                if (v1 != null && v2 != null) {
                    ret.add(new VariablePathStepMapping[] { v1, v2 });
                }
            } else if (op == CompilerConstants.AND){
                for (Expression expr:l) {
                    addEQMappings(expr,ret);
                }
            }
        }
        }
    }

    /**
     * Find a path from given expression.
     * @return a VariablePathStepMapping if path is found, null otherwise.
     */
    static public VariablePathStepMapping getPath(Expression e) {
        switch (e.getExpressionKind()) {
        case Expression.FIRSTORDER: {
            FirstOrderExpression foe = (FirstOrderExpression) e;
            List<Expression> l = foe.getArguments();
            if (foe.getOperator() == CompilerConstants.DATA) {
                return getPath(l.get(0));
            }
            break;
        }
        case Expression.MATCH: {
            MatchExpression me = (MatchExpression) e;
            QNameToken qname = me.getNodeTest().getNameTest().asQName();
            //We do not handle nonqname names (prefix:* or *:uri)
            if (qname == null) {
                return null;
            }

            Expression item = me.getItem();
            switch (item.getExpressionKind()) {
            case Expression.FIRSTORDER: {
                FirstOrderExpression foe = (FirstOrderExpression) item;
                Operator op = foe.getOperator();
                if (op == CompilerConstants.CHILDREN
                        || // ./a
                        op == CompilerConstants.ATTRIBUTES) { //./@a
                    VariablePathStepMapping vpsm = getPath(foe.getArguments().get(0));
                    if (vpsm == null) return null;
                    vpsm.m_step.add(op == CompilerConstants.CHILDREN ? IdentityConstraint.PathStep
                            .createChildStep(qname) : IdentityConstraint.PathStep
                            .createAttributeStep(qname));
                    return vpsm;
                }
            }
            }
            break;
        }
        case Expression.VARIABLE_REF: {
            VariableRef ref = (VariableRef) e;
            Variable var = ref.getVariable();
            switch (var.getVariableKind()) {
            case Variable.FOR:
            case Variable.PARAMETER:
            case Variable.EXTERNAL:
                return new VariablePathStepMapping(var);
            case Variable.LET:
                return getPath(((ForLetVariable) var).getSequence());
            }
            break;
        }
        }
        return null;
    }

    /**
     * Clears the cached result type from all expressions in the
     * subtree.
     * 
     * This method is applied on an expression when it is modified
     * because its result type might depend on its free variables.
     *
     * @param e Expression to be reseted.
     */
    static public void clearTypeCache(Expression e) {
        e.resetType();

        List<Expression> l = e.getChildren();
        for (int i = 0; i < l.size(); i++) {
            clearTypeCache(l.get(i));
        }
    }

    /** For node type, get the type of its xs:key field.
     * 
     * @param type    A node type to get key type from.
     * @param step    A step whose key type is of interest.
     * @param doAxis  Whether the child or attribute axis is applied to type first.
     * 
     * @return The key type, with quantifier information, of given
     *         type.
     */
    static public Pair<Integer, XQueryType> getType(XQueryType type, IdentityConstraint.PathStep step, boolean doAxis) {
        //to access xs:key of an element, we need to get its child from child axis, however, keys can be defined for
        //parameters - elements that are not physically present in the XML instance
        //in this case, we pass doAxis = false

        XQueryType t2 = type;
        Object from = null;
        Object obj = null;

        XQueryTypeNode.Visitor v = null;
        NodeTypeTest t = null;
        if (step.getAxis() == IdentityConstraint.PathStep.ATTRIBUTE_AXIS) {
            v = new AttributeAxisTypeVisitor();
            t = NodeTypeTest.ATTRIBUTE_TEST;
        } else if (step.getAxis() == IdentityConstraint.PathStep.CHILD_AXIS) {
            v = new ChildAxisTypeVisitor();
            t = NodeTypeTest.ELEMENT_TEST;
        } else {
            return null;
        }

        //get the type of the child or attribute
        if (doAxis) {
            type = XQueryType.of( type.visit(v), type.cache());
        }

        QNameToken qname = step.getNameTest();

        XQueryType type2 = XQueryType.of( type.visit(new MatchTypeVisitor(new NodeTest(t,
                new NameTest(qname)))), type.cache());
        if (type2 == XQueryType.NONE || type2 == XQueryType.EMPTY_SEQ) {
            return null;
        }
        int occur = type2.quantifier();
        type2 = type2.primeType();
        return new Pair<Integer, XQueryType>(occur, type2);
    }
    
    /**
     * Get the key fields/constrains for a key.
     * 
     * @param cmngr     Provides the key look-up service.
     * @param keyName   The key name.
     * 
     * @return The corresponding key that has given key name or null if no key corresponds to the name.
     */
    static public IdentityConstraint getKey(Context cmngr, String keyName) {
        return cmngr.getConstraintManager().getIdentityConstraint(keyName);
    }
    
    /**
     * Get the key type of a key.
     * 
     * @param cmngr    Source used to get the type for the key.
     * @param keyName  The name of the key to get the type for.
     * 
     * @return type of given keyname.
     */
    static public XQueryType getKeyType(Context cmngr, String keyName) {
        return getKeyType(cmngr, getKey(cmngr, keyName));
    }
    
    /**
     * Get the key type of a key.
     * 
     * @param cmngr Source used to get the type for the key.
     * @param key   The key to get the type for.
     * 
     * @return the type of given key, or null if key is null.
     */
    static public XQueryType getKeyType(Context cmngr, IdentityConstraint key) {
        if (key == null) {
            return null;
        }
        return cmngr.getTypeManager().findElement(key.getKeyTypeName());
    }

    //:::::::::::::::::::::::::::::: for/let expression Methods ::::::::::::::::::::::::::::::

    /**
     * Generate a for or let clause for given ForLetVariable.
     * 
     * @param var   the ForLetVariable
     * 
     * @return      a for or let clause depend on var's kind.
     */
    static public Clause createForLetClause(ForLetVariable var) {
        return var.getVariableKind() == Variable.FOR ? 
                new GeneralFLWGDORExpression.ForClause(var, null) : 
                new GeneralFLWGDORExpression.LetClause(var);
    }

    //::::::::::::::::::::::::::::::::::::: String Methods :::::::::::::::::::::::::::::::::::::

    /** Extract the local name of a qname. */
    static public String extractLocalFromQname(String qname) {
        int pos1 = qname.indexOf(':',0);
        int pos2 = qname.indexOf(':',pos1+1);
        if (pos1 == -1) return qname;
        if (pos1 == 0) {
            if (pos2 == -1) return qname.substring(1,qname.length());
            return qname.substring(pos2+1,qname.length());
        }
        return qname.substring(pos1+1,qname.length());
    }

    /** Given a *:NCName test, extract the local name of it. */
    static public String extractLocalFromStarColonNCName(String starname) {
        int pos = starname.indexOf(':',0);
        return starname.substring(pos+1,starname.length());
    }

    /**
     * Given a prefix:* test, extract the prefix of it.
     * Returns null if there is no colon.
     */
    static public String extractPrefixFromNCNameColonStar(String prefixcolonstarname) {
        return substringBeforeColon(prefixcolonstarname);
    }

    static public String extractPrefixFromQname(String qname) {
        return substringBeforeColon(qname);
    }
    
    static private String substringBeforeColon(String qname) {
        for(int i = 0;i < qname.length();i++) {
            if (qname.charAt(i) == ':') return qname.substring(0,i);
        }
        return null;
    }

    //::::::::::::::::::::::::::::::::: Expression Methods ::::::::::::::::::::::::::::::::::

    /**
     * Combines the expressions from left to right with the given binary operators.
     * 
     * @param ctx    the context
     * @param exprs  the operands; one more than there are operators
     * @param ops    the operators
     * 
     * @return the combined expression
     */
    static public Expression generateExpression(Context ctx, List<Expression> exprs, List<Operator> ops) {
        Expression result = exprs.get(0);
        for (int i = 0; i < ops.size(); i++) {
            List<Expression> args = new ArrayList<Expression>();
            args.add(result);
            args.add(exprs.get(i + 1));
            result = FirstOrderExpression.createNewFunctionCall(ctx, ops.get(i), args);
        }
        return result;
    }

    /** Builds an expression for the empty sequence. */
    static public Expression generateEmptySeqExpr(Context ctx) {
        return new FirstOrderExpression(ctx, CompilerConstants.CONCATENATE, new ArrayList<Expression>(0));
    }

    static public boolean isFalse(Expression expr) {
        if (expr.getExpressionKind() == Expression.FIRSTORDER &&
            ((FirstOrderExpression) expr).getOperator() == CompilerConstants.FALSE) {
            return true;
        }
        if (expr.getExpressionKind() == Expression.CONSTANT) {
            Token value = ((ConstantExpression) expr).getValue();
            if (value.getKind() == Token.Kind.BOOLEAN && !((BooleanToken) value).getBooleanValue()) {
                return true;
            }
        }
        return false;
    }

    static public boolean isTrue(Expression expr) {
        if (expr.getExpressionKind() == Expression.FIRSTORDER &&
            ((FirstOrderExpression) expr).getOperator() == CompilerConstants.TRUE) {
            return true;
        }
        if (expr.getExpressionKind() == Expression.CONSTANT) {
            Token value = ((ConstantExpression) expr).getValue();
            if (value.getKind() == Token.Kind.BOOLEAN && ((BooleanToken) value).getBooleanValue()) {
                return true;
            }
        }
        return false;
    }

    static public boolean isSimplePathExpression(MatchExpression expr) {
        return expr.getItem() instanceof FirstOrderExpression &&
               ((FirstOrderExpression) expr.getItem()).getOperator() == CompilerConstants.CHILDREN;
    }

    //::::::::::::::::::::::::::::::::: naming Methods ::::::::::::::::::::::::::::::::::

    /**
     * Returns an index name built from the current identifier counter.
     * The counter is not advanced.
     */
    static public String newIndexName() {
        return "Index_" + identifierCounter;
    }

    /**
     * Generate a unique name.
     * 
     * @param ctx     Provides counter for generating unique name.
     * @param prefix  The prefix of the new name.
     * 
     * @return Unique name with given prefix.
     */
     static public String newName(Context ctx, String prefix) {
        return prefix + ctx.incAndGetCounter();
    }
     
    /**
     * Generates unique variable name.
     * 
     * @param type Variable type, e.g. for, let, etc.
     * 
     * @return unique name for a given variable type.
     */
    static public QNameToken newVariableName(char type) {
    	char abbrev;
    	switch (type) {
    	case Variable.FOR:     abbrev = 'f'; break;
    	case Variable.LET: abbrev = 'l'; break;
    	case Variable.COUNT: abbrev = 'i'; break;
    	case Variable.PARAMETER: abbrev = 'x'; break;
    	case Variable.EXTERNAL: abbrev = 'm'; break;
        case Variable.GROUP: abbrev = 'g'; break;
        case Variable.PARTITION: abbrev = 'p'; break;
        case Variable.DUMMY: abbrev = 'd'; break;
        case Variable.MULTIQUERY:     abbrev = 'm'; break;
        case Variable.SORT:     abbrev = 's'; break;
        case Variable.COPY:     abbrev = 'c'; break;
        case Variable.BLOCK_VAR: abbrev = 'b'; break;
        default: throw new IllegalArgumentException("got: "+type);
    	}
    	return newVariableName(abbrev, identifierCounter++);
    }
    
    /**
     * Generates unique variable name.
     * 
     * @param abbrev The variable name abbreviation.
     * @param id Variable id.
     * 
     * @return unique name for a given variable type.
     */
    static public QNameToken newVariableName(char abbrev, int id) {
        return BasicTokenFactory.INSTANCE.createQName(new StringBuilder(12).
                append('$').append(abbrev).append(id).toString());
    }
    
    /**
     * Generates variable name with the given name and id.
     * 
     * @param abbrev The abbreviation of the variable's type.
     * @param id uniqued id for the variable.
     * 
     * @return Name of the variable. The name looks like $f15, $gen1, 
     * etc, where 'f', 'gen' is the abbrev; 15 and 1 are the id. 
     */
    static public QNameToken newVariableName(String abbrev, int id) {
    	return BasicTokenFactory.INSTANCE.createQName('$' + abbrev + id);
    }
    
    /**
     * Return a unique name, prefixed with prefix.
     * @param prefix prefix for the new qname
     * @return a qname with uniqued name.
     */
    static public QNameToken newQName(String prefix) {
        return BasicTokenFactory.INSTANCE.createQName(prefix + identifierCounter++);
    }
    
    /**
     * Returns a unique name.
     * @return a uniqued name as a string.
     */
    static public String newDBElementName() {
        return String.valueOf(identifierCounter++);
    }

    /**
     * Gets a counter for new identifiers.
     * 
     * @return a counter for new identifiers.
     */
    public static int newIntIdentifier() {
        return identifierCounter++;
    }
    
    //:::::::::::::::::::::::::::::: List Methods ::::::::::::::::::::::::::::::::::::::

    /**
     * Replace oldElem with newElem in the list l.
     * @return true if there was something to replace.
     */
    public static <T> boolean replaceInSequence(List<T> l, T oldElem, T newElem) {
        boolean found = false;
        for (int i = 0; i < l.size(); i++) {
            if (l.get(i) == oldElem) {
                l.set(i,newElem);
                found = true;
            }
        }
        return found;
    }

    /**
     * Sort the list of Variables by their serialized names.
     */
    static public <T extends Variable> List<T> sortVariablesByName(List<T> vars) {
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int i = 0;i < vars.size()-1;i++) {
                T left  = vars.get(i);
                T right = vars.get(i+1);
                if (right.getName().serialize().compareTo(left.getName().serialize()) < 0) {
                    changed = true;
                    vars.set(i,right);
                    vars.set(i+1,left);
                }
            }
        }
        return vars;
    }

	/**
	 * Extract out actual expression from given partition variable expr.
	 */
	static public Expression extractActualExpressionFromPartitionVariable(
            FirstOrderExpression expr) {
        if (expr != null && expr.getOperator() == CompilerConstants.GET_FIELD_VALUE) {
            List<Expression> args = expr.getArguments();
            Expression v = args.get(0);
            Expression i = args.get(1);
            if (i != null && i.getExpressionKind() == Expression.CONSTANT) {
                return findIndexInPartition(intValue(
                        (IntegerToken) ((ConstantExpression)i).getValue()), v);
            }
        }
        return null;
    }
	
    static private Expression findIndexInPartition(int index, Expression v) {
        if (v == null || v.getExpressionKind() != Expression.VARIABLE_REF) return null;
        Variable var = ((VariableRef) v).getVariable();
        switch (var.getVariableKind()) {
        case Variable.PARTITION:
            return (Expression) ((PartitionVariable) var).getInputExpressions().get(index);
        case Variable.FOR:
        case Variable.LET:
        case Variable.SORT:
            return findIndexInPartition(index, ((ForLetVariable) var).getSequence());
        }

        return null;
    }
    
    /**
     * Get all the variables defined with in the given clauses.
     * 
     * @param clauses   A list of clauses
     * 
     * @return All the variables defined by the given list of clauses.
     */
    static public Set<Variable> getClauseListSchema(List<Clause> clauses) {
        Set<Variable> result = new HashSet<Variable>();
        
        for (int i = clauses.size()-1; i>=0; i--) {
            Clause c = clauses.get(i);
            switch (c.getKind()) {
            case Clause.FOR_CLAUSE: {
                GeneralFLWGDORExpression.ForClause fc = (GeneralFLWGDORExpression.ForClause) c;
                result.add(fc.getForVariable());
                if (fc.hasCountVariable()) {
                    result.add(fc.getCountVariable());
                }
                break;
            }
            case Clause.LET_CLAUSE: {
                result.add(((GeneralFLWGDORExpression.LetClause) c).getLetVariable());
                break;
            }
            case Clause.GROUPBY_CLAUSE: {
                GeneralFLWGDORExpression.GroupbyClause gb = (GeneralFLWGDORExpression.GroupbyClause) c;
                result.addAll(gb.getGroupbyVariables());
                result.addAll(gb.getFuncDepVariables());
                result.add(gb.getPartitionVariable());
                result.addAll(gb.getApplyVariables());
                return result;//no need to go further
            }
            case Clause.JOIN_CLAUSE: {
                GeneralFLWGDORExpression.JoinClause j = (GeneralFLWGDORExpression.JoinClause) c;
                if (j.preservesVariablesFromRight()) {
                    List<Clause> rightClauses = j.getClauses();
                    result.addAll(getClauseListSchema(rightClauses));
                }
                break;
            }
            }
        }        

        return result;
    }

    /**
     * Updates the set of available variables in subsequent clauses for the given clause
     * by traversing the clause list top down.
     *
     * @param c The clause
     * @param setBeforeClause The set of available variables before the clause; updated in place
     * @param allAnchorVars Variables that stay available after a group by
     */
    static public void updateClauseListSchemaIncrementallyTopDown(Clause c,
    		Set<Variable> setBeforeClause, Collection<Variable> allAnchorVars) {
    	
    	switch (c.getKind()) {
    	case Clause.FOR_CLAUSE: {
    		GeneralFLWGDORExpression.ForClause fc = (GeneralFLWGDORExpression.ForClause) c;
    		setBeforeClause.add(fc.getForVariable());
    		if (fc.hasCountVariable()) {
    			setBeforeClause.add(fc.getCountVariable());
    		}
    		break;
    	}
    	case Clause.LET_CLAUSE: {
    		setBeforeClause.add(((GeneralFLWGDORExpression.LetClause) c).getLetVariable());
    		break;
    	}
    	case Clause.GROUPBY_CLAUSE: {
    		GeneralFLWGDORExpression.GroupbyClause gb = (GeneralFLWGDORExpression.GroupbyClause) c;

    		// the group by could reduce the visibility of the variables
    		setBeforeClause.clear();
            setBeforeClause.addAll(allAnchorVars);
    		setBeforeClause.addAll(gb.getGroupbyVariables());
    		setBeforeClause.addAll(gb.getFuncDepVariables());
    		setBeforeClause.add(gb.getPartitionVariable());
    		setBeforeClause.addAll(gb.getApplyVariables());
            break;
        }            
        case Clause.JOIN_CLAUSE: {
            GeneralFLWGDORExpression.JoinClause j = (GeneralFLWGDORExpression.JoinClause) c;
            if (j.preservesVariablesFromRight()) {
                List<Clause> rightClauses = j.getClauses();
				setBeforeClause.addAll(getClauseListSchema(rightClauses));
            }
            break;
        }
        }
    }
    
    /**
     * Extract the list of conjuncts if the given expression is an "and" expression.
     * 
     * @return the arguments of the "and" expression; null otherwise.
     */
    static public List<Expression> getConjunctiveConditionsFromExpression(Expression e) {
        if (e.getExpressionKind() == Expression.FIRSTORDER) {
            FirstOrderExpression ife = (FirstOrderExpression) e;
            if (ife.getOperator() == CompilerConstants.AND) {
                return ife.getArguments();
            }
        }
        return null;
    }
    
    /**
     * Find the clause list that contains the given clause.
     * @param clauses   the list of clauses
     * @param target    the target clause, which is supposed to be in the clauses
     * 
     * @return the list of clauses that contains target; null if target is not found.
     */
    static public List<Clause> findClauseListContainingClause(List<Clause> clauses, Clause target) {
        if (clauses.contains(target)) {
            return clauses;
        }
        
        for (Clause clause : clauses) {
            List<Clause> result;
            switch (clause.getKind()) {
            case Clause.JOIN_CLAUSE: {
                result = findClauseListContainingClause(((GeneralFLWGDORExpression.JoinClause) clause).getClauses(), target);
                if (result != null) {
                    return result;
                }
                break;
            }
            }
        }
        return null;
    }

    /**
     * Does clauses contain clause kind c in its ForLetGroupByJoin clause list?
     */
    static public boolean containsClause(List<Clause> clauses,char c) {
        for (Clause clause : clauses) {
            char ck = clause.getKind();
            if (ck == c) return true;
            if (ck == Clause.JOIN_CLAUSE &&
                containsClause(((GeneralFLWGDORExpression.JoinClause) clause).getClauses(),c)) return true;
        }
        return false;
    }

    static public void getAllVariables(List<Expression> exprs, Set<Variable> vars) {
    	for (Expression expr : exprs) {
    		vars.addAll(expr.getAllVariables());
    	}
    }

    static public void getFreeVariables(List<Expression> exprs, Set<Variable> vars) {
    	for (Expression expr : exprs) {
    		vars.addAll(expr.getFreeVariables());
    	}
    }

	public static boolean usesAnyVariable(Expression expr, Variable ... vars) {
		for (Variable var:vars) {
			if (expr.usesVariable(var)) return true;
		}
		return false;
	}
	
	public static boolean isRelationalAccessFunction(Expression expr) {
	    if (expr.getExpressionKind() != Expression.FIRSTORDER) return false;
	    Operator op = ((FirstOrderExpression) expr).getOperator();
	    return isRelationalAccessFunction(op);
	}
	
	public static boolean isRelationalAccessFunction(Operator op) {
	    OperatorAnnotation anno = op.getAnnotation();
	    if (anno == null) return false;
	    OperatorAnnotation.DataSourceKind accessKind = anno.getDataSourceKind();
	    boolean dss = accessKind == OperatorAnnotation.DataSourceKind.RELATIONAL_TABLE||
	                  accessKind == OperatorAnnotation.DataSourceKind.SQL_QUERY;
	    return dss && !op.hasSideEffects();
	}

    public static boolean isRelationalCNFFunction(Operator op) {
        OperatorAnnotation anno = op.getAnnotation();
        if (anno == null) return false;
        OperatorAnnotation.DataSourceKind accessKind = anno.getDataSourceKind();
        return accessKind == OperatorAnnotation.DataSourceKind.
                CUSTOM_NATIVE_RELATIONAL_FUNCTION;
    }
	
	public static boolean isEmptyExpr(Expression expr) {
	    if (expr.getExpressionKind() == Expression.FIRSTORDER) {
	        FirstOrderExpression foe = (FirstOrderExpression) expr;
	        if (foe.getOperator() == CompilerConstants.CONCATENATE &&
	            foe.getArguments().isEmpty()) return true;
	    }
	    return false;
	}
	
    public static boolean isFLWR(GeneralFLWGDORExpression expr) {
        for (Clause clause: expr.getClauses()) {
            switch (clause.getKind()) {
            case Clause.FOR_CLAUSE:
            case Clause.LET_CLAUSE:
            case Clause.WHERE_CLAUSE:
                break;
            default:
                return false;
            }
        }
        return true;
    }

    /**
     * Given n, builds "get_field_value(expr, n)" expression.
     * 
     * @param n     An integer
     * @param expr  An expression
     * 
     * @return get_field_value(expr, n)" expression
     */
    static public Expression buildGetFieldValueExpression(Context ctx, int n, Expression expr) {
        return buildGetFieldValueExpression(ctx, ctx.getTokenFactory().createInteger(n), expr);
    }
    
    /**
     * Given n, builds "get_field_value(expr, n)" expression.
     * 
     * @param n     An integer
     * @param expr  An expression
     * 
     * @return get_field_value(expr, n)" expression
     */
    static public Expression buildGetFieldValueExpression(Context ctx, IntegerToken n, Expression expr) {
        List<Expression> args = new ArrayList<Expression>();
        args.add(expr);
        args.add(new ConstantExpression(ctx, n));
        return new FirstOrderExpression(ctx, CompilerConstants.GET_FIELD_VALUE,args);
    }

    /**
     * get expr1 <op> expr2.
     */
    static public Expression buildBinaryOpExpr(Expression expr1, Operator op, Expression expr2) {
        Expression result = new FirstOrderExpression(expr1.getContext(), op, expr1, expr2);
        result.setSourceLocation(expr1.getSourceLocation());
        return result;
    }

    static public boolean allItemsAreUnique(Expression expr) {
        if (expr.getExpressionKind() == Expression.NODECONSTR) return true;
        if (expr.getExpressionKind() == Expression.MATCH) {
            return allItemsAreUnique(((MatchExpression) expr).getItem());
        }
        if (expr.getExpressionKind() == Expression.FIRSTORDER) {
            FirstOrderExpression foe = (FirstOrderExpression) expr;
            if (foe.getOperator() == CompilerConstants.CHILDREN ||
                foe.getOperator() == CompilerConstants.ATTRIBUTES) {
                return allItemsAreUnique(foe.getArguments().get(0));
            }
        }

        return false;
    }
    
    static public Expression wrapBooleanEffValue(Expression expr, TypeChecker tc) {
        if (tc.returnType(expr).isSubtypeOf(XQueryType.BOOLEAN)) {
            return expr;
        }
        FirstOrderExpression result = new FirstOrderExpression(
            expr.getContext(), CompilerConstants.BOOLEFFVALUE,expr);
        result.setSourceLocation(expr.getSourceLocation());

        return result;
    }

    static public Expression bypassBooleanEffValue(Expression expr) {
        if (expr.getExpressionKind() == Expression.FIRSTORDER) {
            FirstOrderExpression foe = (FirstOrderExpression)expr;
            if (foe.getOperator() == CompilerConstants.BOOLEFFVALUE) {
                return foe.getArguments().get(0);
            }
        }
        return expr;
    }

    static public Expression bypassMatchExpr(Expression expr) {
        return expr.getExpressionKind() == Expression.MATCH ?
                ((MatchExpression) expr).getItem() : expr;
    }

    
    static public Set<Variable> cacheAndGetRightJoinBranchVars(GeneralFLWGDORExpression.JoinClause clause, Map<Clause, Set<Variable>> jPV) {
        Set<Variable> rvs = jPV.get(clause);
        if (rvs == null) {
            rvs = CompilerTools.getClauseListSchema(clause.getClauses());
            jPV.put(clause, rvs);
        }
        return rvs;
    }
    
    static public boolean joinMaintainsOrderOnLeftBranch(GeneralFLWGDORExpression.JoinClause join) {
        GeneralFLWGDORExpression.JoinClause.JoinImpl jt = join.getImplementation();
        return jt == GeneralFLWGDORExpression.JoinClause.JoinImpl.NL ||
               jt == GeneralFLWGDORExpression.JoinClause.JoinImpl.NL_CPP ||
               jt == GeneralFLWGDORExpression.JoinClause.JoinImpl.INDEX ||
               jt == GeneralFLWGDORExpression.JoinClause.JoinImpl.INDEX_CPP;
    
    }

    static public boolean joinMaintainsOrderOnRightBranch(GeneralFLWGDORExpression.JoinClause join) {
        GeneralFLWGDORExpression.JoinClause.JoinImpl jt = join.getImplementation();
        return CompilerTools.isCardinalityAtMostOne(join, "in_cardinality") && 
               (jt == GeneralFLWGDORExpression.JoinClause.JoinImpl.NL ||
                 jt == GeneralFLWGDORExpression.JoinClause.JoinImpl.NL_CPP ||
                 jt == GeneralFLWGDORExpression.JoinClause.JoinImpl.INDEX ||
                 jt == GeneralFLWGDORExpression.JoinClause.JoinImpl.INDEX_CPP ||
                 jt == GeneralFLWGDORExpression.JoinClause.JoinImpl.BNL ||
                 jt == GeneralFLWGDORExpression.JoinClause.JoinImpl.BLOCK_INDEX);
    }

    static public boolean isCardinalityAtMostOne(TreeNode n, String annoName) {
        return isCardinalityAtMostOne((Cardinality) n.getAnnotation(annoName));
    }

    static public boolean isCardinalityAtMostOne(Cardinality c) {
        return c != null && c.hasExactUpperBound() && c.getExactUpperBound()==1;
    }
    
    static public boolean isNestingLet(List<Clause> clauses, int index) {
        LetClause cn = (LetClause) clauses.get(index);
        return index > 0 &&
               clauses.get(index-1).getKind() == Clause.GROUPBY_CLAUSE &&
               cn.getLetVariable().getSequence().getExpressionKind() == Expression.FLWGDOR;
    }  
    
    static public Expression getInputOfExistentialCheck(Expression nc) {
    	if (nc.getExpressionKind() == Expression.FIRSTORDER) {
    		FirstOrderExpression foe = (FirstOrderExpression)nc;
    		Operator op = foe.getOperator();
    		if (op == CompilerConstants.EXISTS) {
    			return foe.getArguments().get(0);
    		} else if (op == CompilerConstants.NOT) {
    			Expression e = foe.getArguments().get(0);
    			if (e.getExpressionKind() == Expression.FIRSTORDER) {
    				foe = (FirstOrderExpression)e;
    				if (foe.getOperator() == CompilerConstants.EMPTY) {
    					return foe.getArguments().get(0);
    				}
    			}
    		}
    	}
        return null;
    }
    
    static public Expression getInputOfNegatedExistentialCheck(Expression nc) {
    	if (nc.getExpressionKind() == Expression.FIRSTORDER) {
    		FirstOrderExpression foe = (FirstOrderExpression)nc;
    		Operator op = foe.getOperator();
    		if (op == CompilerConstants.EMPTY) {
    			return foe.getArguments().get(0);
    		} else if (op == CompilerConstants.NOT) {
    			Expression e = foe.getArguments().get(0);
    			if (e.getExpressionKind() == Expression.FIRSTORDER) {
    				foe = (FirstOrderExpression)e;
    				if (foe.getOperator() == CompilerConstants.EXISTS) {
    					return foe.getArguments().get(0);
    				}
    			}
    		}
    	}
        return null;
    }
    
    static public long getIntegerValueFromConstantExpr(Expression expr) {
        try {
            return ((IntegerToken) ((ConstantExpression) expr).getValue()).longValueExact();
        } catch (XQueryException e) {
            throw new IllegalArgumentException(e);
        }
    }
    
    /**
     * Get the value of the integer as int, truncated to int range.
     * 
     * @param itok The IntegerToken that gets unboxed
     * 
     * @return The int value of the integer
     */
    public static int intValue(IntegerToken itok) {
        return (int)itok.longValue();
    }
    
    /**
     * Get the exact value of the integer as int.
     * 
     * @param itok The IntegerToken that gets unboxed
     * 
     * @return The int value of the integer
     * 
     * @throws XQueryDynamicException if the integer is outside int range
     */
    public static int intValueExact(IntegerToken itok) throws XQueryException {
        long l = itok.longValueExact();
        int i = (int)l;
        if (l != i) {
            throw XQueryDynamicException.NUM_OVER_OR_UNDERFLOW.create( l ) ;
        }
        return i;
    }
    
    static public Operator getOperatorIfFirstOrderExpr(Expression expr) {
        return (expr.getExpressionKind() == Expression.FIRSTORDER) ? ((FirstOrderExpression) expr).getOperator() : null;
    }

    static public boolean isAggregate(Expression e) {
        return e.getExpressionKind() == Expression.FIRSTORDER && isAggregate(((FirstOrderExpression) e).getOperator());
    }

    /** Does given operator represents an aggregate? */
    static public boolean isAggregate(Operator op) {
        return isXQueryAggregate(op) || isExternalSQLAggregate(op);
    }
    
    /** Does given operator represents an XQuery aggregate? */
    static public boolean isXQueryAggregate(Operator op) {
        return (    op == CompilerConstants.COUNT ||
                    op == CompilerConstants.AVG ||
                    op == CompilerConstants.MIN ||
                    op == CompilerConstants.MAX ||
                    op == CompilerConstants.SUM ||
                    op == CompilerConstants.COUNT_DISTINCT ||
                    op == CompilerConstants.AVG_DISTINCT ||
                    op == CompilerConstants.MIN_DISTINCT ||
                    op == CompilerConstants.MAX_DISTINCT ||
                    op == CompilerConstants.SUM_DISTINCT);
    }
    
    /** Does given operator represents an SQL aggregate? */
    static public boolean isExternalSQLAggregate(Operator op) {
        return op.getKind() == Operator.KIND_ROUTINE &&
            ((Routine) op).getImplementationDetails().getImplementation() == ImplementationDetails.Implementation.EXTERNAL &&
            ((ExternalImplementationDetails) ((Routine) op).getImplementationDetails()).isSQLAggregate();
    }
    
    /**
     * Checks if given expression is a first_order_expression and side-effecting.
     */
    static public boolean isSideEffectingFirstOrderExpression(Expression expr) {
        return expr.getExpressionKind() == Expression.FIRSTORDER && 
            ((FirstOrderExpression)expr).getOperator().hasSideEffects();
    }

    /** Does given operator create new IDs? If so there can be no holes in the XML tree
     *  on which it combines new IDs. */
    static public boolean createsNewIDs(Operator op) {
        return op == CompilerConstants.GENERATE_THIN_NODE_IDS ||
               op == CompilerConstants.GENERATE_THICK_NODE_IDS ||
               op == CompilerConstants.GENERATE_THIN_DOC_NODE_IDS ||
               op == CompilerConstants.GENERATE_THICK_DOC_NODE_IDS ||
               op.isImplementedByUVM();
    }
    
    static public boolean isNonAbstractTypedAtomicType( XQueryType t) {
        return  t.isAtomicSimple() &&
                t.isSubtypeOf(XQueryType.TYPEDATOMIC) &&
                !t.equals(XQueryType.NONE) &&
                !t.equals(XQueryType.TYPEDATOMIC) &&
                !t.equals(XQueryType.NOTATION);
    }

	static public boolean isEveryExpressionOfKind(List<Expression> exprs, char kind) {
		for (Expression expr : exprs) {
			if (expr.getExpressionKind()!=kind) {
				return false;
			}
		}
		return true;
	}

    static public void resetTypesInSubtree(Expression expr) {
    	resetTypesInSubtree(expr,new HashSet<Expression>());
    }

    private static void resetTypesInSubtree(Expression expr, Set<Expression> resetedExprs) {
    	if (resetedExprs.contains(expr)) {
    		return;
    	}

    	resetedExprs.add(expr);
    	
        expr.resetType();
        
        for (Expression childExpr : expr.getChildren()) {
            resetTypesInSubtree(childExpr, resetedExprs);
        }
        
        if (expr.getExpressionKind()==Expression.VARIABLE_REF) {
        	Variable var = ((VariableRef)expr).getVariable();
        	switch (var.getVariableKind()) {
        	case Variable.GROUP:
        		resetTypesInSubtree(((GroupVariable)var).getInputVariable().
        				createRef(expr.getContext()), resetedExprs); break;
            case Variable.PARTITION:
                for (Expression inputExpr : ((PartitionVariable)var).getInputExpressions()) {
                	resetTypesInSubtree(inputExpr, resetedExprs);
                }
                break;
            case Variable.FOR:
            case Variable.LET:
            case Variable.SORT:
                resetTypesInSubtree(((ForLetVariable)var).getSequence(), resetedExprs);
                break;
        	}
        }
    }

	public static boolean containsExpensiveFunctions(Expression expr1) {
		if (expr1.getExpressionKind()==Expression.FIRSTORDER) {
			FirstOrderExpression foe = (FirstOrderExpression) expr1;
			Operator op = foe.getOperator();
			if (op.getKind()==Operator.KIND_ROUTINE) {
				ImplementationDetails details = ((Routine) op).getImplementationDetails();
				if (details.getImplementation()==ImplementationDetails.Implementation.EXTERNAL ||
						details.getImplementation()==ImplementationDetails.Implementation.XQSE) {
					return true;
				}
			}
			
			if (BaseContextOperators.EXECUTE_SQL_ALL.contains(op)) {
				return true;
			}
			
			if (isDoc(op)) {
				return true;
			}
			
			if (op==CompilerConstants.CACHE ||
					op==CompilerConstants.AUDIT || 
					op==CompilerConstants.AUDIT_PROC) {
				return true;
			}
			
		}
		
		for (Expression expr:expr1.getChildren()) {
			if (containsExpensiveFunctions(expr)) {
				return true;
			}
		}
		
		return false;
	}

	public static boolean isDoc(Operator op) {
		return op==CompilerConstants.DOC
			|| op==CompilerConstants.DOC_THIN_NODES
			|| op==CompilerConstants.DOC_THIN_NODES_UNTYPED
			|| op==CompilerConstants.DOC_UNTYPED;
	}

	public static boolean isAxis(Expression expr) {
		if (expr.getExpressionKind()!=Expression.FIRSTORDER) return false;
		Operator op = ((FirstOrderExpression)expr).getOperator();
	    return (op == CompilerConstants.CHILDREN || 
	            op == CompilerConstants.ATTRIBUTES);
	}

	public static boolean isOptionalItem(XQueryType t) {
		int q = t.quantifier();
		return q==XQueryType.QUANT_QUES || q==XQueryType.QUANT_ONE;
	}
	
	public static boolean isOptionalSequence(XQueryType t) {
		int q = t.quantifier();
		return q!=XQueryType.QUANT_PLUS && q!=XQueryType.QUANT_ONE;
	}
    
	public static boolean canBeSequence(XQueryType t) {
		int q = t.quantifier();
		return q==XQueryType.QUANT_STAR || q==XQueryType.QUANT_PLUS;
	}

    public static boolean isPromotionTargetType(XQueryType t) {
        return  t == XQueryType.DOUBLE ||
                t == XQueryType.FLOAT ||
                t == XQueryType.ANYURI ||
                t == XQueryType.STRING;
    }

    public static XQueryType getPromotionSourceType(XQueryType t) {
        return  t == XQueryType.DOUBLE ? XQueryType.DECIMAL_OR_FLOAT :
                t == XQueryType.FLOAT ? XQueryType.DECIMAL :
                t == XQueryType.ANYURI ? XQueryType.STRING :
                t == XQueryType.STRING ? XQueryType.ANYURI :
                null;
    }

    public static boolean isPromotable(XQueryType from, XQueryType to, boolean fastMode) {
        if (isPromotionTargetType(to)) {
            PromoteTypeVisitor ptv = new PromoteTypeVisitor(to, fastMode, false);
            from.visit(ptv);
            if (ptv.isPromotable())
                return true;
        }
        return false;
    }

    public static boolean isPromotable(Token t, XQueryType ett, Context ctx) {
        XQueryType rt = ctx.getTokenTypeMapper().getXQueryType(t);
        return rt != null && isPromotable(rt, ett, false);
    }
	
	public static void annotateSubtree(Expression expr, String key, Object value) {
		expr.replaceAnnotation(key, value);
		for (Expression child : expr.getChildren()) {
			annotateSubtree(child, key, value);
		}
	}

    private static boolean variableDoesNotNeedWrapping(Variable at, TypeChecker tc) {
        return  at.getVariableKind() == Variable.FOR ||
                at.getVariableKind() == Variable.SORT ||
                at.getVariableKind() == Variable.GROUP ||
                (tc.returnType(at).quantifier() == XQueryType.QUANT_ONE);
    }

	/**
	 * Partitions a set of variables into two groups and creates a substitution on these variables:
	 * variables whose prime type is a tuple type and whose quantifier is one or optional,
	 * and the rest.
	 * 
	 * The returned ForLetVariable ranges over the given clauses and returns all the variables
	 * combined into one tuple, while the substitutions are:
	 * a -> subtuple($v, offset, arity), if a is of the tuple variables;
	 * b -> get_field_value($v, i), if b is of the rest;
	 * c -> get_field_value(get_field_value($v, i), 0), if c is of the rest and may be a sequence;
	 * where i is the position of the variable in the combined tuple.
	 * 
	 * @param ctx the context
	 * @param data provides the type checker
	 * @param cls clauses to which the new for/let variable refers
	 * @param vars variables of the new expression
	 * @param substitutions the substitution
     * @return the new for/let variable whose sequence is an expression listed by the vars list
	 */
    static public ForLetVariable createWrappedExpressionAndSubstitution(
       Context ctx, OptimizerData data, List<Clause> cls,Set<Variable> vars, Substitution substitutions ) {
       assert substitutions.isEmpty();
       
       Set<Variable> vs = new HashSet<Variable>();
       List<Variable> ws = null ;
       Set<Variable> zs = new HashSet<Variable>();
       for (Variable z: vars ) {
           XQueryType ztp = data.getTypeChecker().returnType(z);
           XQueryType zst = ztp.primeType();
           int zqu = ztp.quantifier();
           if ( (zqu == XQueryType.QUANT_ONE || zqu == XQueryType.QUANT_QUES) &&
                zst.isSubtypeOf(XQueryType.ANYTUPLE) && ! ( XQueryType.NONE.equals(zst)) ) {
           } else {
               if ( zqu == XQueryType.QUANT_STAR || zqu == XQueryType.QUANT_PLUS ) {
                   vs.add(z) ;
               }
               zs.add(z);
           }
       }

       Set<Variable> ps = new HashSet<Variable>( vars );
       ps.removeAll(zs) ;
       
       Map<Variable, int[]> tupleVars = null;
       Expression ale = null ;
       int count = 0;
       
       // #1 build the tuple expression for variables defined by tuples.
       if ( ! ps.isEmpty() ) {
           tupleVars = new HashMap<Variable, int[]>();
           for (Variable at : ps) {
               int n = XQueryTypeTools.getTupleFieldCount(data.getTypeChecker().returnType(at));
               if (ale == null) {
                   ale = at.createRef(ctx);
               } else {
                   List<Expression> args = new ArrayList<Expression>();
                   args.add(ale);
                   args.add(new ConstantExpression(ctx, ctx.getTokenFactory()
                           .createInteger(count)));
                   args.add(at.createRef(ctx));
                   args.add(new ConstantExpression(ctx, ctx.getTokenFactory()
                           .createInteger(n)));
                   ale = new FirstOrderExpression(ctx,
                           CompilerConstants.CONCAT_TUPLES, args);
               }
               tupleVars.put(at, new int[] { count, n });
               count += n;
           }
       }
    
       // #2 build the tuple expression for the other variables.
       if ( ! zs.isEmpty() ) {
           ws = new ArrayList<Variable>();
           List<Expression> args = new ArrayList<Expression>();
           for ( Variable v : zs ) {
               ws.add(v) ;
               if ( vs.contains(v) ) {
                   List<Expression> aes = new ArrayList<Expression> ();
                   aes.add( v.createRef(ctx) ) ;
                   args.add(new FirstOrderExpression(ctx, CompilerConstants.CONSTRUCT_TUPLE, aes));
               } else {
                   args.add(v.createRef(ctx));
               }
           }
           if ( ale == null && args.size() == 1 && variableDoesNotNeedWrapping(ws.get(0), data.getTypeChecker())) {
               ale = args.get(0) ;
           } else {
               Expression tupleExpr = new FirstOrderExpression(ctx, CompilerConstants.CONSTRUCT_TUPLE,args);
               int n = args.size();
               if (ale == null) {
                   ale = tupleExpr;
               } else {
                   List<Expression> cons = new ArrayList<Expression>();
                   cons.add(ale);
                   cons.add(new ConstantExpression(ctx,ctx.getTokenFactory().createInteger(count)));
                   cons.add(tupleExpr);
                   cons.add(new ConstantExpression(ctx,ctx.getTokenFactory().createInteger(n)));
                   ale = new FirstOrderExpression(ctx,CompilerConstants.CONCAT_TUPLES, cons);
               }
           }
       }
       if ( ale == null ) ale = new ConstantExpression(ctx, ctx.getTokenFactory().createInteger((long)1));

       GeneralFLWGDORExpression fe = null ;
       ForLetVariable flv = null;
       if ( ale.getExpressionKind() == Expression.VARIABLE_REF ) {
           Variable av = ((VariableRef) ale).getVariable();
           if ( av.getVariableKind() == Variable.FOR &&
                cls.size() == 1 && cls.get(0).getKind() == Clause.FOR_CLAUSE &&
                ((GeneralFLWGDORExpression.ForClause )cls.get(0)).getForVariable() == av ) {
               flv = (ForLetVariable) av ;
           } else {
               fe = new GeneralFLWGDORExpression( ctx, cls, ale) ;
               flv = new ForLetVariable(ctx, fe, Variable.FOR);
               substitutions.put(av, flv);
           }
       } else {
           fe = new GeneralFLWGDORExpression( ctx, cls, ale) ;
           flv = new ForLetVariable(ctx, fe, Variable.FOR);
           for ( Variable var : ps ) {
               int[] p = tupleVars.get(var);
               List<Expression> args = new ArrayList<Expression>();
               args.add(flv.createRef(ctx));
               args.add(new ConstantExpression(ctx, ctx.getTokenFactory().
                       createInteger(p[0])));
               args.add(new ConstantExpression(ctx, ctx.getTokenFactory().
                       createInteger(p[1])));
               Expression certainExpression = new FirstOrderExpression(ctx,
                       CompilerConstants.SUBTUPLE, args);
               substitutions.put(var, certainExpression);
           }
           if ( ! zs.isEmpty() ) {
               // #3 propagate the variables.
               for (int i = 0, l = ws.size(); i < l; i++) {
                   Variable var = ws.get(i);
                   List<Expression> args = new ArrayList<Expression>();
                   args.add( flv.createRef(ctx));
                   args.add( new ConstantExpression(ctx, ctx.getTokenFactory().
                    createInteger(count + i))) ;

                   Expression expression = new FirstOrderExpression(ctx,
                                    CompilerConstants.GET_FIELD_VALUE, args);

                   if ( vs.contains(var) ) {
                       List<Expression> aes = new ArrayList<Expression> ();
                       aes.add( expression ) ;
                       aes.add( 
                               new ConstantExpression(ctx, ctx.getTokenFactory().createInteger(0L)));
                       expression = new FirstOrderExpression(ctx,
                                    CompilerConstants.GET_FIELD_VALUE, aes );
                   }

                   substitutions.put(var, expression);
               }
           }
       }
       return flv ;
    }
    
    /**
     * Optimizes the expression with the UPTGEN optimizer for the given data service.
     */
    static public Expression makeAnalyzableExpressionWithoutUnfolding(
            Expression origQuery, 
            String dsName) 
            throws XQueryException {
        Optimizer opt = OptimizerFactory.getInstance().createOptimizer(Optimizer.Kind.
                UPTGEN);
        OptimizerOptions opts = new OptimizerOptions();
        opts.setProperty("DATASERVICE", dsName);
        return opt.optimizeExpression(origQuery,opts).getExpression() ;
    }

    /**
     * Determines whether backward navigation is possible through the given udf
     * or the recursive udfs it calls.
     */
    @Deprecated
    static public boolean backwardNavigationPossible(UserDefinedFunction udf) {
        return backwardNavigationPossible(udf,new HashSet<UserDefinedFunction>());
    }

    @Deprecated
    static private boolean backwardNavigationPossible(UserDefinedFunction udf,Set<UserDefinedFunction> visited) {
        if (visited.contains(udf)) return false;
        visited.add(udf);
        Set<UserDefinedFunction> s = new HashSet<UserDefinedFunction>();
        if (checkBackwardNavigationAndCollectUDFs(udf.getNormalizedBody(),s)) return true;
        for (UserDefinedFunction udf2 : s) {
            if (backwardNavigationPossible(udf2,visited)) return true;
        }
        return false;
    }

    @Deprecated
    static private boolean checkBackwardNavigationAndCollectUDFs(Expression expr,Set<UserDefinedFunction> s) {
        if (expr.getExpressionKind() == Expression.FIRSTORDER) {
            FirstOrderExpression foe = (FirstOrderExpression) expr;
            Operator op = foe.getOperator();
            if (op instanceof BaseOperator &&
                ((BaseOperator) op).getIdType() == DataSource.Kind.THICK) return true;
            if (op instanceof UserDefinedFunction && ((UserDefinedFunction) op).isRecursive()) s.add((UserDefinedFunction) foe.getOperator());
        }
        for (Expression c : expr.getChildren()) {
            if (checkBackwardNavigationAndCollectUDFs(c,s)) return true;
        }
        return false;
    }

    static public Expression wrapProbe(Expression e) {
        List<Expression> args = new ArrayList<Expression>();
        args.add(e);
        return new FirstOrderExpression(e.getContext(), CompilerConstants.DEBUG_PROBE, args);
    }

    static public Expression seeThroughDeflate(Expression e) {
        if (e.getExpressionKind() != Expression.FIRSTORDER) return e;
        FirstOrderExpression foe = (FirstOrderExpression) e;
        if (foe.getOperator() != CompilerConstants.DEFLATE) return e;
        return foe.getArguments().get(0);
    }

    /** Find all the indexes used on a partition variable */
    static public void findUsedIndexesInPartitionVariable(Expression e, PartitionVariable var, Set<Integer> s) {
        if (e.getExpressionKind() == Expression.FIRSTORDER) {
            FirstOrderExpression foe = (FirstOrderExpression) e;
            if (foe.getOperator() == CompilerConstants.GET_FIELD_VALUE) {
                List<Expression> args = foe.getArguments();
                Expression var_e = args.get(0);
                if (isVariableRef(var_e,var) || partVarIsSeq(var_e,var)) {
                    s.add(intValue((IntegerToken) ((ConstantExpression) args.get(1)).getValue()));
                    return;
                }
            }
        }

        for (Expression c : e.getChildren()) {
            findUsedIndexesInPartitionVariable(c,var,s);
        }
    }

	/** Permute all the indexes used on a partition variable using the given mapping */
	static public void permutePartVarIndexAccess(Expression e, PartitionVariable var, Map<Integer,Integer> perm) {
		if (e.getExpressionKind() == Expression.FIRSTORDER) {
			FirstOrderExpression foe = (FirstOrderExpression) e;
			if (foe.getOperator() == CompilerConstants.GET_FIELD_VALUE) {
				List<Expression> args = foe.getArguments();
				Expression var_e = args.get(0);
				if (isVariableRef(var_e,var) || partVarIsSeq(var_e,var)) {
					Expression ce = args.get(1);
					int i = perm.get(intValue((IntegerToken) ((ConstantExpression) ce).getValue()));
					args.set(1,new ConstantExpression(ce.getContext(),
                                                      ce.getContext().getTokenFactory().createInteger(i)));
					return;
				}
			}
		}

		for (Expression c : e.getChildren()) {
			permutePartVarIndexAccess(c,var,perm);
		}
	}

	static public boolean isVariableRef(Expression e,Variable var) {
		if (e.getExpressionKind() != Expression.VARIABLE_REF) return false;
		return var.equals(((VariableRef) e).getVariable());
	}

    private static boolean partVarIsSeq(Expression var_e, Variable var) {
        if (var_e.getExpressionKind() != Expression.VARIABLE_REF) return false;
        VariableRef vr = (VariableRef) var_e;
        if (vr.getVariable().getVariableKind() != Variable.FOR) return false;
        return isVariableRef(((ForLetVariable) vr.getVariable()).getSequence(),var);
    }

    /**
     * Transform a list of Boolean to {@link BitSet}; null if the list is null or empty.
     */
    public static BitSet toBitSet(List<Boolean> l) {
        if (l == null || l.isEmpty()) {
            return null;
        }
        BitSet bs = new BitSet();
        int count = l.size();
        for  (int i = 0; i < count; i++) {
            bs.set(i, l.get(i));
        }
        return bs;
    }

    //================================ volatile methods ====================//
    
    /**
     * An expression is volatile if its free variables are volatile.
     */
    public static boolean isVolatileExpression(Expression expr) {
        return isVolatile(expr.getFreeVariables());
    }
    
    /**
     * Are the variables volatile? I.e. could a variable change its value
     * in a slightly different usage scenario? E.g. not order sensitive, not cardinality one.
     */
    public static boolean isVolatile(Set<Variable> vars) {
        Stack<Variable> todo = new Stack<Variable>();
        todo.addAll(vars);
        
        while (!todo.isEmpty()) {
            Variable var = todo.pop();
            switch (var.getVariableKind()) {
            case Variable.FOR: {
                int card = ((ForLetVariable) var).getSequence().returnType(true).quantifier();
                if (card == XQueryType.QUANT_PLUS || card == XQueryType.QUANT_STAR) {
                    return true;
                }
                // fall to check free vars
            }
            case Variable.LET: {
                todo.addAll(((ForLetVariable) var).getSequence().getFreeVariables());
                break;
            }
            case Variable.EXTERNAL:
                break;
            default:
                return true;
            }
        }
        
        return false;
    }

    /**
     * Does the expression context come from a context other than the compile context?
     * @param compileContext the compile context
     * @param exprContext the context of the expression
     */
    public static boolean isForeignContext(Context compileContext, Context exprContext) {
        return !compileContext.isAncestorOrSelfOf(exprContext);
    }
    
    /**
     * Collect operators and the variable that the given expression uses directly or indirectly.
     * 
     * @param expr         The expression to analyze
     * @param usedLFVars   The result for/let variable set, or null
     * @param usedEVars    The result external variable set, or null
     * @param routines     The result set of external routines, or null
     */
    public static void getUsedOperatorsAndVars(Expression expr, Set<ForLetVariable> usedLFVars, Set<ExternalVariable> usedEVars, Set<Routine> routines) {
        //bottom up collection 
        getUsedOperatorsAndExternalVars(expr, new HashSet<Variable>(), new HashSet<Operator>(), usedLFVars, usedEVars, routines);
    }
    
    /**
     * Collect operators and the variable that the given expression uses directly or indirectly.
     * 
     * @param expr         The expression to analyze
     * @param visitedVars  The variable visited.
     * @param visitedOp    The operator visited.
     * @param usedLFVars   The result for/let variable set, or null
     * @param usedEVars    The result external variable set, or null
     * @param routines     set for solely external routines, or null
     */
    private static void getUsedOperatorsAndExternalVars(Expression expr, Set<Variable> visitedVars, Set<Operator> visitedOp, Set<ForLetVariable> usedLFVars, Set<ExternalVariable> usedEVars, Set<Routine> routines) {
        //bottom up collection 
        
        for (Variable var : expr.getFreeVariables()) {
            if (visitedVars.contains(var)) {
                continue;
            }
            visitedVars.add(var);

            if (var instanceof ForLetVariable) {//more vars to go.
                ForLetVariable flvar = (ForLetVariable) var;
                //collect it
                if (usedLFVars != null) {
                    usedLFVars.add(flvar);
                }
                getUsedOperatorsAndExternalVars(flvar.getSequence(), visitedVars, visitedOp, usedLFVars, usedEVars, routines);
            } else if 
              (var instanceof ExternalVariable && usedEVars != null) {
                usedEVars.add((ExternalVariable) var);
            }
        }
        
        for (Operator op : expr.getOperators()) {
            if (visitedOp.contains(op)) {
                continue;
            }
            visitedOp.add(op);

            Expression def = null;
            if (op.getKind() == Operator.KIND_USER_DEFINED_FUNCTION) {
                UserDefinedFunction udf = (UserDefinedFunction) op;
                Expression udff = udf.getOptimizedBody();
                def = udff == null ? udf.getNormalizedBody() : udff;
            } else if (op.getKind() == Operator.KIND_ROUTINE) {
                Routine routine = (Routine) op;
                ImplementationDetails details = routine.getImplementationDetails();
                if (details.getImplementation() == ImplementationDetails.Implementation.XQUERY) {
                    XQueryImplementationDetails xid = (XQueryImplementationDetails) details;
                    Expression body = xid.getOptimizedBody();
                    def = body == null ? xid.getNormalizedBody() : body;
                    assert def != null;
                } else if (details.getImplementation() == ImplementationDetails.Implementation.XQSE) {
                    def = ((XQSEImplementationDetails) details).getOptimizedExpression();
                    if (def == null) {
                        continue;
                    }
                } else {
                    if (details.getImplementation() == ImplementationDetails.Implementation.EXTERNAL &&
                        routines != null) {
                        routines.add(routine);
                    }
                    continue;
                }
            } else {
                continue;
            }

            getUsedOperatorsAndExternalVars(def, visitedVars, visitedOp, usedLFVars, usedEVars, routines);
        }
    }

    public static String displayType(XQueryType xqt) {
        return xqt.toString().replaceAll("\\{http://www.w3.org/2001/XMLSchema\\}", "xs:");
    }
}
