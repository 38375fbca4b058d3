package oracle.xml.xquery.operators;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.ExpressionCategory;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.PolymorphicFunctions;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Namespace;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A function or operator that a first order expression can call: a built-in operator
 * (BaseOperator, kind 0), a user defined XQuery function (UserDefinedFunction, kind 1) or a
 * routine with some other implementation (Routine, kind 2). It is known by its name and arity
 * (see Ref and OperatorManager) and describes the properties the compiler and the optimizer rely
 * on: signature, category, typing object, side effects and the node order properties of its
 * result.
 */
public abstract class Operator {

    /** kind of the built-in operators */
    public static final char KIND_BASE_OPERATOR = '\0';
    /** kind of the user defined XQuery functions */
    public static final char KIND_USER_DEFINED_FUNCTION = '\u0001';
    /** kind of the routines (external, XQSE, ...) */
    public static final char KIND_ROUTINE = '\u0002';

    /**
     * Key of an operator: its qualified name and arity, and optionally the location of a use of
     * it. Two refs are equal when name, arity and location are.
     */
    public static class Ref {
        private final QNameToken m_name;
        private final int m_arity;
        private final XQuerySourceLocation m_location;

        public Ref(QNameToken name, int arity) {
            this(name, arity, null);
        }

        public Ref(QNameToken name, int arity, XQuerySourceLocation location) {
            if (name == null) {
                throw new IllegalArgumentException();
            }
            m_name = name;
            m_arity = arity;
            m_location = location;
        }

        public QNameToken getName() {
            return m_name;
        }

        public int getArity() {
            return m_arity;
        }

        public XQuerySourceLocation getSourceLocation() {
            return m_location;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Ref)) {
                return false;
            }
            Ref r = (Ref) o;
            return m_arity == r.m_arity && m_name.equals(r.m_name)
                && (m_location == null ? r.m_location == null : m_location.equals(r.m_location));
        }

        public int hashCode() {
            return m_name.hashCode() * 31 + m_arity;
        }

        public String toString() {
            return m_name.canonicalString() + "#" + m_arity;
        }
    }

    /**
     * Base of the builders of operator descriptors. A subclass holds the operator under
     * construction (getCurrentOperator) and returns it from build() after validate(); each
     * property may be set once per operator.
     */
    public static abstract class Builder {
        private List<XQueryType> m_paramTypes;
        private XQueryType m_returnType;

        public abstract Operator build();

        protected abstract Operator getCurrentOperator();

        /**
         * Forgets the properties gathered for the operator just built.
         */
        protected void reset() {
            m_paramTypes = null;
            m_returnType = null;
        }

        public Builder name(Namespace namespace, String name) {
            validateProperty(name, "name", name != null && namespace != null,
                             getCurrentOperator().m_name == null);
            getCurrentOperator().m_name =
                BasicTokenFactory.INSTANCE.createQName(name, namespace.getURI(), namespace.getPrefix());
            return this;
        }

        public Builder params(Param... params) {
            validateProperty(params, "params", params != null, m_paramTypes == null);
            m_paramTypes = new ArrayList<XQueryType>(params.length);
            for (Param p : params) {
                m_paramTypes.add(p.getType());
            }
            return this;
        }

        public Builder returnType(XQueryType type) {
            validateProperty(type, "returnType", type != null, m_returnType == null);
            m_returnType = type;
            return this;
        }

        public Builder category(ExpressionCategory category) {
            validateProperty(category, "category", category != null, true);
            getCurrentOperator().m_category = category;
            return this;
        }

        /**
         * The typing object, named by class (loaded on first use).
         */
        public Builder typeChecker(String className) {
            validateProperty(className, "typeChecker", className != null,
                             getCurrentOperator().m_typeChecker == null);
            getCurrentOperator().m_typeChecker =
                new PolymorphicFunctions.LazyProxy(className, Operator.class.getClassLoader());
            return this;
        }

        public Builder categoryChecker(PolymorphicCategoryFunctions.CategoryCheckInterface checker) {
            validateProperty(checker, "categoryChecker", checker != null,
                             getCurrentOperator().m_categoryChecker == null);
            getCurrentOperator().m_categoryChecker = checker;
            return this;
        }

        public Builder function(boolean isFunction) {
            getCurrentOperator().m_isFunction = isFunction;
            return this;
        }

        public Builder sideEffects(boolean hasSideEffects) {
            getCurrentOperator().m_hasSideEffects = hasSideEffects;
            return this;
        }

        public Builder createsNewNodes(boolean createsNewNodes) {
            getCurrentOperator().m_createsNewNodes = createsNewNodes;
            return this;
        }

        public Builder map(boolean isMap) {
            getCurrentOperator().m_isMap = isMap;
            return this;
        }

        /**
         * Whether the result does not depend on the order (ignoresOrder) or on duplicates
         * (ignoresDuplicates) of the arguments, and whether a consumer's indifference to order or
         * duplicates of the result carries over to the arguments (the push variants).
         */
        public Builder ignores(boolean order, boolean duplicates, boolean pushOrder, boolean pushDuplicates) {
            Operator op = getCurrentOperator();
            op.m_ignoresOrder = order;
            op.m_ignoresDuplicates = duplicates;
            op.m_pushIgnoresOrder = pushOrder;
            op.m_pushIgnoresDuplicates = pushDuplicates;
            return this;
        }

        /** Whether a call runs asynchronously, its arguments materialized first. */
        public Builder async(boolean isAsync) {
            getCurrentOperator().m_isAsync = isAsync;
            return this;
        }

        /**
         * The node order properties of the result, each 0, 1 or 2 (see the getters).
         */
        public Builder nodeProperties(int sameNodeLevel, int duplicates, int docOrder) {
            validateProperty(null, "nodeProperties",
                             sameNodeLevel >= 0 && sameNodeLevel <= 2 && duplicates >= 0
                             && duplicates <= 2 && docOrder >= 0 && docOrder <= 2, true);
            Operator op = getCurrentOperator();
            op.m_returnsSameNodeLevel = (char) sameNodeLevel;
            op.m_returnsDuplicates = (char) duplicates;
            op.m_returnsResultsInDocOrder = (char) docOrder;
            return this;
        }

        public Builder identityOnEmptySeqArgs(List<Integer> args) {
            getCurrentOperator().m_identityOnEmptySeqArgs = args;
            return this;
        }

        public Builder nonEmptySeqPreservingArgs(List<Integer> args) {
            getCurrentOperator().m_nonEmptySeqPreservingArgs = args;
            return this;
        }

        /**
         * Checks that the operator has a name and a return type and gives it its signature.
         */
        protected void validate() {
            Operator op = getCurrentOperator();
            if (op.m_name == null) {
                throw new IllegalStateException("operator without name");
            }
            if (m_returnType == null) {
                throw new IllegalStateException("operator without return type: " + op.m_name.canonicalString());
            }
            op.m_signature = new Signature(m_paramTypes, m_returnType);
        }

        /**
         * Fails when the value is not valid, or when the property was set before.
         *
         * @param value the value given (for the message)
         * @param property the property name (for the message)
         * @param isValid whether the value is acceptable
         * @param isUnset whether the property has not been set yet
         */
        protected void validateProperty(Object value, String property, boolean isValid, boolean isUnset) {
            if (!isValid) {
                throw new IllegalArgumentException(property + ": " + value);
            }
            if (!isUnset) {
                throw new IllegalStateException(property + " already set");
            }
        }
    }

    QNameToken m_name;
    Signature m_signature;
    private char m_kind;

    private XQuerySourceLocation m_sourceLocation;
    private Context m_context;
    private String m_moduleNamespace;
    private OperatorAnnotation m_annotation;

    ExpressionCategory m_category = ExpressionCategory.SIMPLE;
    PolymorphicFunctions.TypeCheckInterface m_typeChecker;
    PolymorphicCategoryFunctions.CategoryCheckInterface m_categoryChecker;
    boolean m_isFunction = true;
    boolean m_hasSideEffects;
    boolean m_createsNewNodes;
    boolean m_isMap;
    boolean m_ignoresOrder;
    boolean m_ignoresDuplicates;
    boolean m_pushIgnoresOrder;
    boolean m_pushIgnoresDuplicates;
    boolean m_isAsync;
    char m_returnsSameNodeLevel = 1;
    char m_returnsDuplicates = 0;
    char m_returnsResultsInDocOrder = 1;
    List<Integer> m_identityOnEmptySeqArgs;
    List<Integer> m_nonEmptySeqPreservingArgs;

    /** the kind of node ids the result carries, if any */
    protected DataSource.Kind idType;

    /**
     * For builders: the properties are filled in afterwards.
     */
    protected Operator() {
    }

    protected Operator(QNameToken name, Signature signature, char kind) {
        m_name = name;
        m_signature = signature;
        m_kind = kind;
    }

    /**
     * Parses a flag: "true", "yes" or "1" (any case, blanks ignored) are true, anything else,
     * null included, is false.
     */
    static boolean toBoolean(String s) {
        if (s == null) {
            return false;
        }
        s = s.trim();
        return "true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s) || "1".equals(s);
    }

    public QNameToken getName() {
        return m_name;
    }

    public Signature getSignature() {
        return m_signature;
    }

    public int getArity() {
        return m_signature.getArity();
    }

    public XQueryType getReturnType() {
        return m_signature.getReturnType();
    }

    /**
     * @param n the argument position, counted from 0
     */
    public XQueryType getTypeNthArgument(int n) {
        return m_signature.getInputType(n);
    }

    /**
     * 0 for built-in operators, 1 for user defined functions, 2 for routines.
     */
    public char getKind() {
        return m_kind;
    }

    public XQuerySourceLocation getSourceLocation() {
        return m_sourceLocation;
    }

    public void setSourceLocation(XQuerySourceLocation sourceLocation) {
        m_sourceLocation = sourceLocation;
    }

    /**
     * The static context the operator was declared in; null for built-in operators.
     */
    public Context getContext() {
        return m_context;
    }

    public void setContext(Context context) {
        m_context = context;
    }

    /**
     * The target namespace of the library module declaring the operator, or null.
     */
    public String getModuleNamespace() {
        return m_moduleNamespace;
    }

    public void setModuleNamespace(String moduleNamespace) {
        m_moduleNamespace = moduleNamespace;
    }

    public OperatorAnnotation getAnnotation() {
        return m_annotation;
    }

    public void setAnnotation(OperatorAnnotation annotation) {
        m_annotation = annotation;
    }

    public ExpressionCategory getCategory() {
        return m_category;
    }

    /**
     * The object that computes the result type of a call, or null when the declared return
     * type is the result type.
     */
    public PolymorphicFunctions.TypeCheckInterface getTypecheckingObject() {
        return m_typeChecker;
    }

    /**
     * The object that computes the category of a call, or null when getCategory() applies.
     */
    public PolymorphicCategoryFunctions.CategoryCheckInterface getCategoryCheckingObject() {
        return m_categoryChecker;
    }

    /**
     * Whether the operator is a function in the mathematical sense: same arguments, same result.
     */
    public boolean isFunction() {
        return m_isFunction;
    }

    public void setFunction(boolean isFunction) {
        m_isFunction = isFunction;
    }

    public boolean hasSideEffects() {
        return m_hasSideEffects;
    }

    public boolean createsNewNodes() {
        return m_createsNewNodes;
    }

    /**
     * Whether a call on one argument maps each item of it independently.
     */
    public boolean isMap() {
        return m_isMap;
    }

    public boolean ignoresOrder() {
        return m_ignoresOrder;
    }

    public boolean ignoresDuplicates() {
        return m_ignoresDuplicates;
    }

    public boolean pushIgnoresOrder() {
        return m_pushIgnoresOrder;
    }

    public boolean pushIgnoresDuplicates() {
        return m_pushIgnoresDuplicates;
    }

    public boolean isAsync() {
        return m_isAsync;
    }

    /**
     * 0: the result nodes are all on the same level; 1: not known from the operator;
     * 2: as the only argument.
     */
    public char returnsSameNodeLevel() {
        return m_returnsSameNodeLevel;
    }

    /**
     * 0: not known from the operator; 1: no duplicate nodes; 2: duplicates only if an argument
     * has some.
     */
    public char returnsDuplicates() {
        return m_returnsDuplicates;
    }

    /**
     * 0: in document order; 1: not known from the operator; 2: in document order if all the
     * arguments are.
     */
    public char returnsResultsInDocOrder() {
        return m_returnsResultsInDocOrder;
    }

    /**
     * The argument positions (from 1) on which an empty sequence makes the result empty, or null.
     */
    public List<Integer> getIdentityOnEmptySeqArgs() {
        return m_identityOnEmptySeqArgs;
    }

    /**
     * The argument positions (from 1) on which a non-empty sequence makes the result non-empty,
     * or null.
     */
    public List<Integer> getNonEmptySeqPreservingArgs() {
        return m_nonEmptySeqPreservingArgs;
    }

    public DataSource.Kind getIdType() {
        return idType;
    }

    public boolean isBaseOperator() {
        return false;
    }

    public boolean implementsComparisonOperator() {
        return false;
    }

    public boolean implementsArithmeticOperator() {
        return false;
    }

    /**
     * Whether calls run on the update virtual machine (scripting routines).
     */
    public boolean isImplementedByUVM() {
        return false;
    }

    /**
     * Creates the iterator that evaluates a call.
     *
     * @param context the runtime context
     * @param staticContext the static context of the call
     * @param subIterators the iterators of the arguments
     * @param path the name given to the iterator
     */
    public abstract TokenIterator createRuntimeIterator(Context context,
                                                        Context staticContext,
                                                        TokenIterator[] subIterators,
                                                        String path,
                                                        XQuerySourceLocation location,
                                                        TokenFactory tokenFactory)
    throws XQueryException;

    public String toString() {
        return (m_name != null ? m_name.canonicalString() : "?") + "#"
            + (m_signature != null ? String.valueOf(m_signature.getArity()) : "?");
    }
}
