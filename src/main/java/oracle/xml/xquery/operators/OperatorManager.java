package oracle.xml.xquery.operators;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.xml.xquery.cache.UserDefinedFunctionExpressionCache;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.rewriting.framework.Optimizer;
import oracle.xml.xquery.runtime.util.OperatorMap;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.QNameToken;

/**
 * A central repository for all the functions and variables in a
 * main module (eg the internal fns and vars) or any library
 * module.
 *
 */
public class OperatorManager implements UserDefinedFunctionExpressionCache
{

    protected static final Logger logger = Logger.getLogger(OperatorManager.class.getName());

    private static final String UDF_PLAN_CACHE_SIZE_PROP = "ld.udf.lru.size";
    private static final int UDF_PLAN_CACHE_SIZE_DEFAULT = 64;
    private static int UDF_PLAN_CACHE_SIZE = 64;

    static {
        String s = System.getProperty(UDF_PLAN_CACHE_SIZE_PROP);
        if (s!=null) {
            try {
        	UDF_PLAN_CACHE_SIZE = Integer.parseInt(s);
            } catch (NumberFormatException e) {
            	UDF_PLAN_CACHE_SIZE = UDF_PLAN_CACHE_SIZE_DEFAULT;
            }
        } else {
            UDF_PLAN_CACHE_SIZE = UDF_PLAN_CACHE_SIZE_DEFAULT;
        }
    }

    protected static final String ANY_OPERATOR = "*";

    
    private static OperatorMap cmp = new OperatorMap();
    private static OperatorMap arith = new OperatorMap();

    private static int counter = 0;

    /**
     * @return a reference to the map holding compare operations
     */
    public static OperatorMap getCmpMap () {
    	return cmp;
    }
    
    /**
     * @return a reference to the map holding arithmetic operations
     */
    public static OperatorMap getArithMap () {
		return arith;
	}

    /**
     * A reference to the parent OperatorManager
     */
    protected OperatorManager parent;

    protected LibraryModuleLoader moduleLoader;

    /**
     * The Operators keyed by qualified name and arity.
     */
    protected Map<Operator.Ref, Operator> operators;

    /**
     * The Map of variable arity Operators. It has to be checked
     * every time something is looked for in the operators Map.
     * The key is a QNameToken, the value is the variable arity BaseOperator.
     */
    protected Map<QNameToken, BaseOperator> variableArityOperators;

    private LinkedList<Operator.Ref> userDefinedFunctionLRUCache;
    protected PartiallyOptimizedUDFExpressionProvider m_partiallyOptimizedUDFExpressionProvider;

    /**
     * A Set of all things necessary to hold the library modules.
     */
    protected Map<String, Prolog> prologs; //this will effectively be a Map<String (URI), Prolog>.


    /**
     * Constructor for the top-level or at least run-time-import-disjoint
     * OperatorManager - that is, typically the main module's.
     */
    public OperatorManager() {
        this.parent = null;
        this.operators = Collections.synchronizedMap(new HashMap<Operator.Ref, Operator>());
        this.variableArityOperators = Collections.synchronizedMap(new HashMap<QNameToken, BaseOperator>());
        this.userDefinedFunctionLRUCache = new LinkedList<Operator.Ref>();
    }

    /**
     * Constructor for library modules' OperatorManagers.
     *
     * @param parent_ an OperatorManager with a lifetime at least as long as this one's.
     * @param moduleLoader_ the ModuleLoader to be used henceforward for imports
     */
    public OperatorManager(OperatorManager parent_, LibraryModuleLoader moduleLoader_) {
        this.parent = parent_;
        this.moduleLoader = moduleLoader_;
        this.operators = Collections.synchronizedMap(new HashMap<Operator.Ref, Operator>());
        this.variableArityOperators = Collections.synchronizedMap(new HashMap<QNameToken, BaseOperator>());
        this.userDefinedFunctionLRUCache = new LinkedList<Operator.Ref>();
        this.m_partiallyOptimizedUDFExpressionProvider = new CachingPartiallyOptimizedUDFExpressionProvider(new PartiallyOptimizedUDFExpressionGenerator(Optimizer.Kind.LD_VIEW), this);
    }

    /**
     * Add an Operator to this OperatorManager, so it knows about it.
     *
     * @param function the Operator to add. It will be added under its
     *        natural key.
     * @throws XQueryStaticException if another Operator with the same key
     *         already exists.
     */
    public void addOperator(Operator function) throws XQueryException {

        QNameToken qName = function.getName();
        int arity = function.getArity();

        Operator.Ref opKey = createKey(arity, qName);
        if (lookupOperator(opKey) != null) {
            throw XQueryStaticException.DUP_FN_QNAME
                    .create(function.getSourceLocation(), new Object[] {arity + qName.canonicalString()});
        }
        operators.put(opKey, function);
        if (function.isBaseOperator()) {
	        BaseOperator bfn = (BaseOperator) function;
	        if (bfn.isVariableArity()) {
	            variableArityOperators.put(bfn.getName(), bfn);
	        }
        }
        if (function.implementsComparisonOperator()) {
        	cmp.addFunction(function);
        }
        if (function.implementsArithmeticOperator()) {
        	arith.addFunction(function);
        }

        if (logger.isLoggable(Level.FINE))
            logger.fine("Registered operator " + opKey + " with OperatorManager " + hashCode());

    }

    /**
     * All the modules who also have components imported into the mainModule
     * need to advise this OperatorManager about the fact they now have (or
     * will have) components in the mainModuleOperatorManager
     */
    public void importOperatorManager(OperatorManager otherOpManager) {
        this.operators.putAll(otherOpManager.operators);
        synchronized(this.userDefinedFunctionLRUCache) {
        	this.userDefinedFunctionLRUCache.addAll(otherOpManager.userDefinedFunctionLRUCache);
        }
        if (this.prologs == null)
            this.prologs = Collections.synchronizedMap(new HashMap<String, Prolog>());

        //This is a loop to create a Map of Sets of Operators, for all URIs that
        //we want to be in the Prologs for this impOpMgr
        Map<String, Set<Operator>> namespacePartitionedOperators = new HashMap<String, Set<Operator>>();
        for (Operator op : otherOpManager.operators.values()) {
            NamespaceBinding sq = op.getName();
            assert(sq.getURI()!=null); //this one should be initialised by here...
            String uri = sq.getURI();
            Set<Operator> ol = namespacePartitionedOperators.get(uri);
            if (ol == null) {
                ol = new HashSet<Operator>();
                namespacePartitionedOperators.put(uri, ol);
            }
            ol.add(op);
        }

        for (Map.Entry<String,Set<Operator>> e : namespacePartitionedOperators.entrySet()) {
            //create one Prolog corresponding to each Map entry
            Prolog p = new Prolog(e.getValue());
            assert(this.prologs.get(e.getKey())==null);
            this.prologs.put(e.getKey(), p);
        }
    }

    @Override
    public void putExpression(QNameToken qName, int arity,
    		Expression optimizedBody) {
    	
        Operator.Ref key = createKey(arity, qName);
        Operator value = null;
        OperatorManager om = this;
    	do {
    		if(om.operators!=null){
    			value = om.operators.get(key);
    		}
    		if(value!=null){
    			UserDefinedFunction udfValue = (UserDefinedFunction) value;
        		udfValue.setOptimizedBody(optimizedBody);
        		
        		// LRU activity on the userDefinedFunctionLRU list,
        		// skipped for recursive functions
        		if(!udfValue.isRecursive()){
        			synchronized (om.userDefinedFunctionLRUCache) {
        				if(om.userDefinedFunctionLRUCache.size()>=UDF_PLAN_CACHE_SIZE){
        					Operator.Ref removedKey = om.userDefinedFunctionLRUCache.removeLast();
        					UserDefinedFunction toBeRemoved = (UserDefinedFunction) om.operators.get(removedKey);
        					toBeRemoved.setOptimizedBody(null);
        					if (logger.isLoggable(Level.CONFIG))
        						logger.config("Evicted " + removedKey + " from LRU cache");
        				}
        				om.userDefinedFunctionLRUCache.addFirst(key);
        				if (logger.isLoggable(Level.CONFIG))
        					logger.config("LRU size " + om.userDefinedFunctionLRUCache.size());
        			}
        		}
        		return;
    		}    		
    		if ((om=om.parent) == null) {
    			throw new IllegalStateException (String.valueOf(key));
    		}
    		
    	} while (true);
    }

    @Override
    public void clearExpressions() {
    	OperatorManager om = this;
    	do{
    		if (om.operators != null) {
            	synchronized(om.operators) {
            		for(Operator cur : om.operators.values()){
            			// kind of user-defined functions
            			if(cur.getKind() == Operator.KIND_USER_DEFINED_FUNCTION){
                            UserDefinedFunction curUDF = (UserDefinedFunction) cur;
                            curUDF.setOptimizedBody(null);
            			}
            		}
            	}            
            }
        	if(om.userDefinedFunctionLRUCache!=null){
        		synchronized(om.userDefinedFunctionLRUCache){
        			om.userDefinedFunctionLRUCache.clear();
        		}
        	}
    	} while((om=om.parent)!=null);
    }

    public PartiallyOptimizedUDFExpressionProvider getPartiallyOptimizedUDFExpressionProvider() {
    	return m_partiallyOptimizedUDFExpressionProvider;
    }

    /**
     * @return a non-Synchronized view of the Operators loaded into this OperatorManager
     */
    public Collection<Operator> getAllOperators() {
    	List<Operator> all = new LinkedList<Operator>();
    	//walks up the parents too, in case any Operators are in use from the parent
    	OperatorManager opManager = this;
    	do{
    		if(opManager.operators!=null){
        		synchronized(opManager.operators){
        			all.addAll(opManager.operators.values());
        		}        		
    		}    		
    	} while((opManager=opManager.parent)!=null);
        return all;
    }

    /**
     * @return a non-Synchronized view of the Operators loaded into this OperatorManager
     */
    public Collection<Operator> getAllLocalOperators() {
    	List<Operator> all = new LinkedList<Operator>();
    	synchronized(operators){
    		all.addAll(operators.values());
    	}
        return all;
    }

    /**
     * Retrieve an Operator by qualified name and arity, either from
     * this OperatorManager or one of its parents, recursively to
     * as many levels as necessary.
     */
    public Operator getOperator(QNameToken name, int arity)
    		throws XQueryException {
    	
    	Operator op = getLocalOperator(name, arity);
    	return op != null ? op 
    		     : parent != null ? parent.getOperator(name, arity) 
   		                          : null;
    }

    /**
     * Retrieve an operator by qualified name and arity from
     * this OperatorManager ONLY.
     * <p>
     * Will work with variable arity base Operators, if they are found.
     */
    public Operator getLocalOperator(QNameToken name, int arity) {
    	return getLocalOperator(createKey(arity, name));
    }
    

    /**
     * Retrieve an operator by qualified name and arity from
     * this OperatorManager ONLY.
     * <p>
     * Will work with variable arity base Operators, if they are found.
     */
    private Operator getLocalOperator(Operator.Ref key) {
    	
    	Operator op = operators.get(key);
        if (op != null) return op;
    	QNameToken name = key.getName();
    	BaseOperator bfn = variableArityOperators.get(name);
        if (bfn != null) {
        	int arity = key.getArity();
        	int[] arityRange = bfn.getVariableArityRange();
            if (arityRange[0] <= arity && arity <= arityRange[1]) return bfn;
        }
        return null;
    }

    /**
     * Retrieve arity info for the given qualified name.  Returned value is
     * 2-entry array: the min arity and the max arity.
     */
    public int[] getOperatorArity(QNameToken qName) {

        int max = Integer.MIN_VALUE;
        int min = Integer.MAX_VALUE;
        boolean found = false;
        synchronized (operators) {
            for (Operator operator : operators.values()) {
                if (operator.getName().equals(qName)) {
                    found = true;
                    int localMax;
                    int localMin;
                    if (operator.isBaseOperator() && ((BaseOperator)operator).isVariableArity()) {
                    	int[] arityRange = ((BaseOperator)operator).getVariableArityRange();
                    	localMin = arityRange[0];
                    	localMax = arityRange[1];
                    } else {
                    	localMin = localMax = operator.getArity();
                    }
                    max = Math.max(localMax, max);
                    min = Math.min(localMin, min);
                }
            }
        }

        return found ? new int[] {min, max} : parent != null ? parent.getOperatorArity(qName) : null;

    }

    /**
     * Looks the Operator up in this OperatorManager and then in its
     * parents, returning the first hit.
     */
    protected Operator lookupOperator(Operator.Ref key) {
        OperatorManager om = this;
        Operator operator = null;
        do {
            if (om.operators != null &&
                 (operator = om.getLocalOperator(key)) != null) {
                break;
            }
        } while ((om = om.parent) != null);
        return operator;
    }

    @Override
    public Expression getExpression(QNameToken qName, int arity) {
    	
    	Operator.Ref key = createKey(arity, qName);
        Operator operator = null;
        OperatorManager om = this;
        do {
            if (om.operators != null &&
                 (operator = om.getLocalOperator(key)) != null) {
                break;
            }
        } while ((om = om.parent) != null);
        
        if(operator != null){
        	UserDefinedFunction udfOperator = (UserDefinedFunction) operator;
        	
            // LRU activity on the userDefinedFunctionLRU list,
        	// skipped for recursive functions
        	if(!udfOperator.isRecursive()){
        		synchronized(om.userDefinedFunctionLRUCache) {
        			om.userDefinedFunctionLRUCache.remove(key);
        			om.userDefinedFunctionLRUCache.addFirst(key);
        		}
        	}

            return udfOperator.getOptimizedBody();
        }
        
    	throw new IllegalStateException(String.valueOf(key));
    }

    /**
     * Get the Primary Operator (if any) for a given URI.
     * which is the function in the Library Module that (from the
     * viewpoint of the Programmer in that Module) is the most suited
     * to dealing with the relevant modifying expression.
     *
     * @param URI the namespaceURI of the relevant module.
     * @param mk kind of modeling (use the constants defined in OperatorAnnotation)
     *        (READ, CREATE, UPDATE, DELETE)
     */
    public Operator getPrimaryOperator(String URI, OperatorAnnotation.ModelingKind mk)
    		throws XQueryException {
        
        if (URI == null)
            throw new IllegalArgumentException();
        if((mk != OperatorAnnotation.ModelingKind.CREATE)
           && (mk != OperatorAnnotation.ModelingKind.READ)
           && (mk != OperatorAnnotation.ModelingKind.UPDATE)
           && (mk != OperatorAnnotation.ModelingKind.DELETE)) {
        	throw new IllegalArgumentException("" + mk);
        }

        if(getPrimaryOperatorNoLoad(URI, mk)==null){
        	//load all the Operators from this module, then it should be there
        	getOperator(BasicTokenFactory.INSTANCE.createQName("*",URI), 0);
        }
        return getPrimaryOperatorNoLoad(URI, mk);
    }

    /**
     * Get the Operators for a URI.
     *
     * @param URI the namespaceURI of the interest module
     */
    public Set<Operator> getOperators(String URI) throws XQueryException{

        if (URI == null)
            throw new IllegalArgumentException();

        if(getPrologNoLoad(URI) == null){
        	//load all the Operators from this module, then it should be there
        	getOperator(BasicTokenFactory.INSTANCE.createQName("*",URI), 0);            	
        }
        return getPrologNoLoad(URI).getOperators();
    }

    /**
     * internal method for use when you don't know if you've loaded or not
     * (or you don't want to trigger a load if there's nothing otherwise loaded in the OpManMgr)
     *
     * @param URI
     * @return
     */
    private Operator getPrimaryOperatorNoLoad(String URI, OperatorAnnotation.ModelingKind mk) {
        //local Prolog first
        if (this.prologs != null) {
            Prolog p = this.prologs.get(URI);
            if (p != null) {
                return p.getPrimaryOperator(mk);
            }
        }

        // up the tree we go
        OperatorManager om = this;
        while (om.parent != null) {
            om = om.parent;
            if (om.prologs!=null) {
                Prolog p = om.prologs.get(URI);
                if (p != null) {
                    return p.getPrimaryOperator(mk);
                }
            }
        }
        return null;
    }

    /**
     * internal method: never loads, only returns what's loaded!
     *
     * @param URI
     * @return
     */
    private Prolog getPrologNoLoad(String URI) {

        //local Prolog first
        if (this.prologs != null) {
            Prolog p = this.prologs.get(URI);
            if (p != null) {
                return p;
            }
        }

        // up the tree we go
        OperatorManager om = this;
        while (om.parent != null) {
            om = om.parent;
            if (om.prologs != null) {
                Prolog p = om.prologs.get(URI);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }


    public LibraryModuleLoader getModuleLoader() {
        return this.moduleLoader;
    }

    /**
     * Debug method: returns a String listing the Operators held locally,
     * or "empty" if there are none.
     */
    public String reportState() {
        if (operators != null) {
            return operators.values().toString();
        }
        return "empty";
    }


    public static final Operator.Ref createKey(int arity, QNameToken qName) {
    	if (qName == null) throw new IllegalArgumentException();
    	return new Operator.Ref(qName, arity);
    }

    /**
     * Utility class to hold ALL possible entities
     * that need to be held by a unique URI because they were
     * ALL declared in the same module.  Currently just the one.
     */
    public static class Prolog {

		protected Set<Operator> operators;
        private final Operator[] primaryOperators = new Operator[4];
        private final boolean[] loadedPrimaryOperators = new boolean[]{false,false,false,false};

        protected Prolog(Set<Operator> operatorList) {
            if (operatorList == null) {
                throw new IllegalArgumentException();
            }
            operators = operatorList;
        }

        /**
         * Retrieve the Primary Operator (if any) of this Prolog,
         * which is the function in the Library Module that (from the
         * viewpoint of the Programmer in that Module) is the most suited
         * to dealing with the relevant modifying expression.
         *
         * @param kind kind of modeling (use the constants defined in OperatorAnnotation)
         *        (READ, CREATE, UPDATE, DELETE)
         */
        private Operator getPrimaryOperator(OperatorAnnotation.ModelingKind kind) {

           int modelIndex = kind.ordinal();

           if (loadedPrimaryOperators[modelIndex]) {
            	return primaryOperators[modelIndex];
            }

            for (Operator op : operators) {
                OperatorAnnotation opan = op.getAnnotation();
                if (opan != null && opan.isPrimary() && opan.getModelingKind() == kind) {
                    // and remember it
                    primaryOperators[modelIndex] = op;
                    loadedPrimaryOperators[modelIndex] = true;

                    return op;
                }
            }
            // remember that there is none
            primaryOperators[modelIndex] = null;
            loadedPrimaryOperators[modelIndex] = true;

            return null;
        }

        /**
         * underlying accessor
         */
        private Set<Operator> getOperators() {
            return operators;
        }
    }
}
