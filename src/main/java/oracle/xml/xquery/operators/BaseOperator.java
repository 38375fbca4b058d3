/*
 * Describes a built-in operator: the class of the iterator that runs it and, for arithmetic and
 * comparison operators, an optimized operation kind with its operand types plus a separate generic
 * kind. Instances come either from the public constructor or from the nested Builder, which fills
 * a fresh private instance one property at a time and hands it out on build. At run time
 * createRuntimeIterator resolves the iterator class on first use, then asks it for a new
 * TokenIterator, passing this operator along with the contexts and sub-iterators.
 */
package oracle.xml.xquery.operators;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Namespace;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Represents XPath Core Library operators as well as some other
 * basic functions, that do not exist in the form of prolog XQuery functions
 * or external java functions.
 */
public class BaseOperator
extends Operator
{
    /**
     * Enum to describe different kinds of arithmetic operations and
     * value comparison operations.
     */
    public static enum OperationKind {
        /**
         * ADD through UNARY_MINUS are the kinds collected in arithmeticOperators.
         */
        ADD,
        SUB,
        MUL,
        DIV,
        MOD,
        IDIV,
        UNARY_PLUS,
        UNARY_MINUS,

        /**
         * EQ through LT are the kinds collected in comparisonOperators.
         */
        EQ,
        NE,
        GE,
        GT,
        LE,
        LT,
        
        /**
         * INTERSECT and TO are in neither set, so the implements and generic checks below return
         * false for them.
         */
        INTERSECT,
        TO;
        
        private String m_name;
        
        /**
         * Both sets are unmodifiable, so callers cannot change which kinds count as arithmetic or
         * comparison.
         */
        static final Set<OperationKind> arithmeticOperators = Collections.unmodifiableSet(
                EnumSet.of(ADD, SUB, MUL, DIV, MOD, IDIV, UNARY_PLUS, UNARY_MINUS));
        static final Set<OperationKind> comparisonOperators = Collections.unmodifiableSet(
                EnumSet.of(EQ, NE, GE, GT, LE, LT));
        
        /**
         * Caches the lowercased constant name, e.g. UNARY_MINUS gives "unary_minus", so getName
         * does no work per call.
         */
        private OperationKind() {
            m_name = name().toLowerCase();
        }

        public String getName() {
            return m_name;
        }
    }

    /**
     * Each setter writes straight into currentOperator, so all setters must be called before
     * build.
     */
    public static class Builder extends Operator.Builder {
        private BaseOperator currentOperator = new BaseOperator();

        @Override
        public BaseOperator build() {
            // The operator is validated before it leaves; reset then swaps in a fresh instance, so
            // later setter calls on this builder cannot change the operator already returned.
            validate();
            final BaseOperator currentOperator = this.currentOperator;
            reset();
            return currentOperator;
        }

        @Override
        protected void reset() {
            super.reset();
            currentOperator = new BaseOperator();
        }

        @Override
        protected Operator getCurrentOperator() {
            return currentOperator;
        }

        /**
         * Overrides only narrow the return type to this Builder, so inherited setters chain with
         * the operator-specific ones.
         */
        public Builder name(Namespace namespace, String name) {
            super.name(namespace, name);
            return this;
        }

        public Builder params(Param... params) {
            super.params(params);
            return this;
        }

        public Builder returnType(XQueryType type) {
            super.returnType(type);
            return this;
        }

        public Builder implementedBy(String iteratorClassName) {
            // The conditions passed are that the class name is non-null and that no iterator class
            // was set yet; the name is only wrapped here and resolved later, in
            // getRuntimeIteratorClass.
            validateProperty(iteratorClassName,
                    "iteratorClassRef",
                    iteratorClassName != null,
                    currentOperator.iteratorClassRef == null);

            currentOperator.iteratorClassRef = new TokenIteratorBindingFactory(iteratorClassName);
            return this;
        }

        public Builder internal(boolean isInternal) {
            // The value condition is always true; the second condition holds only while isInternal
            // is still false.
            validateProperty(isInternal,
                    "isInternal",
                    true,
                    !currentOperator.isInternal);
            currentOperator.isInternal = isInternal;
            return this;
        }

        public Builder operator(OperationKind arithOrCmpOperatorImpl) {
            // The conditions passed are a non-null kind and no optimized kind set before.
            validateProperty(arithOrCmpOperatorImpl,
                    "arithOrCmpOperatorImpl",
                    arithOrCmpOperatorImpl != null,
                    currentOperator.arithOrCmpOperatorImpl == null);
            currentOperator.arithOrCmpOperatorImpl = arithOrCmpOperatorImpl;
            return this;
        }

        public Builder operatorTypes(List arithOrCmpOperatorImplTypes) {
            // Requires a non-null, non-empty list not set before; the list reference itself is
            // stored.
            validateProperty(arithOrCmpOperatorImplTypes,
                    "arithOrCmpOperatorImplTypes",
                    arithOrCmpOperatorImplTypes != null && !arithOrCmpOperatorImplTypes.isEmpty(),
                    currentOperator.arithOrCmpOperatorImplTypes == null);
            currentOperator.arithOrCmpOperatorImplTypes = arithOrCmpOperatorImplTypes;
            return this;
        }

        public Builder genericOperator(OperationKind arithOrCmpOperatorGeneric) {
            validateProperty(arithOrCmpOperatorGeneric,
                    "arithOrCmpOperatorGeneric",
                    arithOrCmpOperatorGeneric != null,
                    currentOperator.arithOrCmpOperatorGeneric == null);
            currentOperator.arithOrCmpOperatorGeneric = arithOrCmpOperatorGeneric;
            return this;
        }

        public Builder idType(DataSource.Kind idType) {
            // Only THICK and THIN pass the value condition.
            validateProperty(idType,
                    "idType",
                    idType == DataSource.Kind.THICK || idType == DataSource.Kind.THIN,
                    currentOperator.idType == null);
            currentOperator.idType = idType;
            return this;
        }

        public Builder clusterOnly(boolean isClusterOnly) {
            // As with internal, the second condition holds only while isClusterOnly is still
            // false.
            validateProperty(isClusterOnly,
                    "isClusterOnly",
                    true,
                    !currentOperator.isClusterOnly);
            currentOperator.isClusterOnly = isClusterOnly;
            return this;
        }

        public Builder variableArity(int min, int max) {
            // Stored as {min, max}; once set, isVariableArity reports true.
            currentOperator.variableArityRange = new int[] {min, max};
            return this;
        }
    }

    /**
     * Holds the iterator class name; the class is resolved on first use.
     */
    TokenIteratorBindingFactory iteratorClassRef;
    boolean isInternal;

    /** specific details for comparison and arithmetic operators */
    OperationKind arithOrCmpOperatorImpl;  // optimized implementation
    /**
     * Operand types for the optimized implementation, kept as a raw List.
     */
    List arithOrCmpOperatorImplTypes;
    OperationKind arithOrCmpOperatorGeneric;  // generic operator

    /**
     * Null means fixed arity; otherwise {min, max} from the Builder.
     */
    int[] variableArityRange;
    boolean isClusterOnly;

    /**
     * Used only by Builder, which then sets fields one at a time.
     */
    private BaseOperator() {
    }

    /**
     * Constructs a base operator.
     */
    public BaseOperator(QNameToken functionName,
                        Signature signature,
                        String iteratorClassName,
                        boolean isInternal) {
        super(functionName, signature, '\0');
        // Java requires the super call first, so the null check follows it; a null name, signature
        // or iterator class name is rejected with no message.
        if (functionName == null || signature == null || iteratorClassName == null) {
            throw new IllegalArgumentException();
        }
        this.iteratorClassRef = new TokenIteratorBindingFactory(iteratorClassName);
        // Clears the optimized-operator details and idType; the setters below can fill them in
        // afterwards.
        arithOrCmpOperatorImpl = null;
        arithOrCmpOperatorImplTypes = null;
        this.isInternal = isInternal;
        idType = null;
    }


    public void setOperator(OperationKind arithOrCmpOperatorImpl) {
        this.arithOrCmpOperatorImpl = arithOrCmpOperatorImpl;
    }

    public void setOperatorTypes(List arithOrCmpOperatorImplTypes) {
        this.arithOrCmpOperatorImplTypes = arithOrCmpOperatorImplTypes;
    }

    public void setGenericOperator(OperationKind arithOrCmpOperatorGeneric) {
        this.arithOrCmpOperatorGeneric = arithOrCmpOperatorGeneric;
    }
    
    /**
     * Takes a string and converts it through toBoolean, unlike the Builder's boolean clusterOnly.
     */
    public void setClusterOnly(String s) {
        isClusterOnly = toBoolean(s);
    }

    /**
     * True only when an optimized kind is set and is one of EQ, NE, GE, GT, LE, LT; e.g. ADD or
     * INTERSECT gives false.
     */
    public boolean implementsComparisonOperator() {
        if (arithOrCmpOperatorImpl != null) {
            return OperationKind.comparisonOperators.contains(arithOrCmpOperatorImpl);
        }
        else {
            return false;
        }
    }

    public boolean implementsArithmeticOperator() {
        if (arithOrCmpOperatorImpl != null) {
            return OperationKind.arithmeticOperators.contains(arithOrCmpOperatorImpl);
        }
        else {
            return false;
        }
    }

    /**
     * Same test as implementsComparisonOperator but on the generic kind, so it can be true while
     * the optimized kind is null.
     */
    public boolean genericComparisonOperator() {
        if (arithOrCmpOperatorGeneric != null) {
            return OperationKind.comparisonOperators.contains(arithOrCmpOperatorGeneric);
        }
        else {
            return false;
        }
    }

    public boolean genericArithmeticOperator() {
        if (arithOrCmpOperatorGeneric != null) {
            return OperationKind.arithmeticOperators.contains(arithOrCmpOperatorGeneric);
        }
        else {
            return false;
        }
    }

    public boolean isInternal() {
        return isInternal;
    }

    public boolean isBaseOperator() {
        return true;
    }

    public OperationKind getOperator() {
        return arithOrCmpOperatorImpl;
    }

    public List getOperatorTypes() {
        return arithOrCmpOperatorImplTypes;
    }

    public OperationKind getGenericOperator() {
        return arithOrCmpOperatorGeneric;
    }

    /**
     * Returns the binding factory that creates the TokenIterator for this operator,
     * resolving it first if needed.
     *
     * @return binding factory that creates the TokenIterator for this operator.
     * @throws XQueryException if the iterator class cannot be resolved
     */
    public TokenIteratorBindingFactory getRuntimeIteratorClass() throws XQueryException {
        // Resolution happens once; later calls return the already resolved factory, and
        // resolveClassStrict may throw XQueryException.
        if (!iteratorClassRef.isResolved()) {
            iteratorClassRef.resolveClassStrict();
        }
        return iteratorClassRef;
    }
    
    public boolean isClusterOnly() {
        return isClusterOnly;
    }

    
    public boolean isVariableArity() {
        return variableArityRange != null;
    }

    
    /**
     * Returns the stored array itself, so writing into it changes this operator's range.
     */
    public int[] getVariableArityRange() {
        return variableArityRange;
    }
    
    public TokenIterator createRuntimeIterator(Context staticContext,
                                               Context dynamicContext,
                                               TokenIterator[] subIterators,
                                               String path,
                                               XQuerySourceLocation location,
                                               TokenFactory tokenFactory)
    throws XQueryException {
        try {
            return getRuntimeIteratorClass().newInstance(staticContext,
                                                         dynamicContext,
                                                         subIterators,
                                                         this,
                                                         path,
                                                         location,
                                                         tokenFactory);
        }
        catch (XQueryException e) {
            // Any XQueryException, whether from resolving the class or from creating the iterator,
            // is rethrown wrapped as an UNEXPECTED system error.
            throw XQuerySystemException.UNEXPECTED.create(e);
        }
    }
}
