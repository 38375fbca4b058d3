package oracle.xml.xquery.runtime.sort;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.iterators.MaterializedTokenStream;
import oracle.xml.xquery.iterators.TokenCreatingIterator;
import oracle.xml.xquery.runtime.collation.CodepointCollator;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.runtime.compare.ValueEqual;
import oracle.xml.xquery.runtime.core.ConstantIterator;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Implements the <code>group by</code> clause of the FLWOR expression.
 *
 */
public class GroupByNoSortIterator extends GenericIterator {
	// Indicates the internal state of this object.
	private static final int ST_DONE = 0;  // Iterator closed
	/**
	 * In this state the sequence is open, but no group has been bound and the return iterator is
	 * not open yet.
	 */
	private static final int ST_FIRST = 1; // Open called, the next call to fetchNext
                                           // will not be for a group yet
    private static final int ST_NEXT = 2;  // There may be more than one element in the group

    /**
     * Moves ST_FIRST to ST_NEXT on the first fetch and to ST_DONE at the end; open() resets it to
     * ST_FIRST and clears m_varsAreBound.
     */
    private int m_state;

	// The TokenIterator which produces the sequence that will be ordered.
    private TokenIterator m_origSequence;
	/**
	 * This is either the original input or a SortIterator wrapping it. The original is kept
	 * separately so that clone() rebuilds from the unsorted source.
	 */
	private TokenIterator m_sequence;
    // The RTVariable that is bound once to the sequence for grouping values
    // -- it refers to the original sequence, not a sorted sequence
    private RTVariable[] m_seqVarForGrouping;
    // The RTVariable that is rebound for each group and bound for the content
    // of that group
    private RTVariable[] m_seqVarForFD;
    // TokenIterators representing the grouping functions
    private TokenIterator[] m_groupingFunctions;
    // Types of the grouping variables
    private XQueryType[] m_groupingVariableTypes;
    // The types given, without those the sort infers into m_groupingVariableTypes on a run
    private XQueryType[] m_givenTypes;
	// The TokenIterator that evaluates the return iterator.
	protected TokenIterator m_returnIter;
	// The TokenIterators for the first member functions, or null if there are none.
	private TokenIterator[] m_fdFunctions;
	// RTVariables representing the grouping values
	private RTVariable[][] m_groupingVariables;
	// RTVariables representing the first member functions
	private RTVariable[][] m_fdVariables;
    // The RTVariable that is bound to the group content
    //
    // NOTE: binding technology requires that variables are not shared; hence,
    //       m_groupVariable is only contained in this iterator, but not a member
    //       of a ClosureIterator.
    protected RTVariable[] m_groupVariable;

    // specifies whether or not $group
    // is materialized as a sequence in memory
    private boolean m_matGroupVar;

    // flag set when RTVariables for $group and the grouping values, if any,
    // are bound
    private boolean m_varsAreBound;

    // The iterator for $group
    private GroupNoSortIterator m_group;
    private ComparisonIterator[] m_eqFuncs;
    // Whether the input sequence is sorted
    private boolean m_presortedInput;

    /**
     * If presortedInput is true, the caller guarantees that equal grouping keys are already
     * adjacent; otherwise a sort is built here. Exceptions from that setup are rethrown unchecked,
     * because the constructor declares none.
     */
    public GroupByNoSortIterator (Context context, Context sc, TokenIterator sequence,
                                  RTVariable[] seqVarForGrouping,
                                  RTVariable[] seqVarForFD,
                                  TokenIterator[] groupingFunctions,
                                  RTVariable[][] groupingvariables,
                                  XQueryType[] groupingvartypes,
                                  TokenIterator[] fdFunctions,
                                  RTVariable[][] fdvariables,
                                  RTVariable[] group,
                                  boolean materializedGroup,
                                  TokenIterator returnIter,
                                  boolean presortedInput) {
		super(context, sc);

        // initialize the members of this iterator
        this.m_sequence = sequence;
        this.m_origSequence = this.m_sequence;
        this.m_seqVarForGrouping = seqVarForGrouping;
        this.m_seqVarForFD = seqVarForFD;
        this.m_groupingFunctions = groupingFunctions;
        this.m_groupingVariableTypes = groupingvartypes;
        this.m_givenTypes = groupingvartypes == null ? null : groupingvartypes.clone();
        this.m_fdFunctions = fdFunctions;
        this.m_fdVariables = fdvariables;
        this.m_groupingVariables = groupingvariables;
        this.m_groupVariable = group;
        this.m_matGroupVar = materializedGroup;
		this.m_returnIter = returnIter;
        this.m_group = null;
        this.m_presortedInput = presortedInput;
        
        // See if need to sort the sequence
        if (m_presortedInput)
            // Already ordered by the grouping expression
            m_sequence = m_origSequence;
        else {
            // Sequence not ordered by the grouping expression
            try {
                // The sort gets cloned grouping functions and variables, because bindings cannot
                // be shared. The originals stay bound to the sorted stream for GroupNoSortIterator
                // to evaluate.
                CloningContext cntx = new CloningContext(m_context);
                
                // Clone the RTVariables for the grouping values.
                RTVariable[] sortingVariables =
                    new RTVariable[m_seqVarForGrouping.length];
                for (int i = 0; i < sortingVariables.length; i++) {
                    sortingVariables[i] =
                        (RTVariable)cntx.getCloneFor(m_seqVarForGrouping[i]);
                }

                // Clone the grouping functions to use as sort functions.
                TokenIterator[] sortFunctions =
                    new TokenIterator[m_groupingFunctions.length];
                for (int i = 0; i < sortFunctions.length; i++) {
                    sortFunctions[i] =
                        (TokenIterator)cntx.getCloneFor(m_groupingFunctions[i]);
                }

                // Set up the flags for determining whether sorting is
                // ascending (or descending) and the position of empty
                // values (greatest or least). The "group by" clause sorts
                // ascending with empty values least.
                boolean[] ascending = new boolean[sortFunctions.length];
			    // Java initialises these to false already, so only ascending really needs setting.
			    boolean[] emptyGreatest = new boolean[sortFunctions.length];
                for (int i = 0; i < ascending.length; i++) {
                    ascending[i] = true;
                    emptyGreatest[i] = false;
			    } //for

                // Grouping values are sorted by comparing values according
                // to code point magnitude.
                XQueryCollator [] collator = new XQueryCollator[sortFunctions.length];
                // Code point order keeps equal string keys adjacent, independent of locale.
                for (int i = 0; i < collator.length; i++) {
                    collator[i] = CodepointCollator.INSTANCE;
                }

                // The SortIterator reads m_origSequence and is itself consumed by the grouping
                // through m_sequence.
                m_sequence = new SortIterator(m_context, m_staticContext,
                                              sortingVariables, m_origSequence,
                                              sortFunctions, ascending,
                                              emptyGreatest, collator, ascending,
                                              m_groupingVariableTypes);
            } catch (CloneNotSupportedException exc) {
                throw new IllegalArgumentException(exc.toString());
            } catch (XQueryException exc) {
                throw new IllegalArgumentException(exc.toString());
            } // try
        } // if
    } //constructor

	/**
	 * Only a SortIterator built here needs the factory. A presorted input is never cast to
	 * TokenCreatingIterator.
	 */
	public void setTokenFactory(TokenFactory tf) {
		super.setTokenFactory(tf);
		// Delegate the new TokenFactory to the SortIterator.
        // (if sorting it)
        if (!m_presortedInput) {
            ((TokenCreatingIterator)m_sequence).setTokenFactory(tf);
        }
	}

	/**
	 * The clone starts from m_origSequence, not the SortIterator, so the new constructor can build
	 * its own sort over cloned children.
	 */
	public TokenIterator clone(final CloningContext clonectx) throws CloneNotSupportedException {
		TokenIterator seqClone = (TokenIterator)clonectx.getCloneFor(m_origSequence);
		RTVariable[] seqVarForGroupingClones = new RTVariable[m_seqVarForGrouping.length];
		for (int i = 0; i < seqVarForGroupingClones.length; i++) {
			seqVarForGroupingClones[i] = (RTVariable)clonectx.getCloneFor(m_seqVarForGrouping[i]);
		}
        RTVariable[] seqVarForFDClones = new RTVariable[m_seqVarForFD.length];
		for (int i = 0; i < seqVarForFDClones.length; i++) {
			seqVarForFDClones[i] = (RTVariable)clonectx.getCloneFor(m_seqVarForFD[i]);
        }
		TokenIterator[] groupingFunctionClones = new TokenIterator[m_groupingFunctions.length];
		for (int i = 0; i < groupingFunctionClones.length; i++) {
			groupingFunctionClones[i] = (TokenIterator)clonectx.getCloneFor(m_groupingFunctions[i]);
		}
		RTVariable[][] groupingVariableClones = new RTVariable[m_groupingVariables.length][];
		for (int i = 0; i < groupingVariableClones.length; i++) {
			groupingVariableClones[i] = new RTVariable[m_groupingVariables[i].length];
			for (int j = 0; j < groupingVariableClones[i].length; j++) {
				groupingVariableClones[i][j] = (RTVariable)clonectx.getCloneFor(m_groupingVariables[i][j]);
			}
		}

        XQueryType[] groupingVariableTypeClones = m_givenTypes == null ? null : new XQueryType[m_givenTypes.length];
        for (int i = 0; groupingVariableTypeClones != null && i < groupingVariableTypeClones.length; i++) {
            groupingVariableTypeClones[i] = m_givenTypes[i] != null ? (XQueryType)m_givenTypes[i].clone() : null;
        }

		TokenIterator[] fdFunctionClones = null;
		RTVariable[][] fdVariableClones = null;

		// If there are no fd functions, both arrays stay null in the clone.
		if (m_fdFunctions != null) {
			fdFunctionClones = new TokenIterator[m_fdFunctions.length];
			for (int i = 0; i < fdFunctionClones.length; i++) {
				fdFunctionClones[i] = (TokenIterator)clonectx.getCloneFor(m_fdFunctions[i]);
			}

			fdVariableClones = new RTVariable[m_fdVariables.length][];
			for (int i = 0; i < fdVariableClones.length; i++) {
				fdVariableClones[i] = new RTVariable[m_fdVariables[i].length];
				for (int j = 0; j < fdVariableClones[i].length; j++) {
					fdVariableClones[i][j] = (RTVariable)clonectx.getCloneFor(m_fdVariables[i][j]);
				}
			}
		}

        RTVariable[] groupVariableClones  = m_groupVariable == null ? null : new RTVariable[m_groupVariable.length];
        for (int i = 0; groupVariableClones != null && i < groupVariableClones.length; i++) {
            groupVariableClones[i] = (RTVariable)clonectx.getCloneFor(m_groupVariable[i]);
        }
		TokenIterator returnIterClone = (TokenIterator)clonectx.getCloneFor(m_returnIter);

		GroupByNoSortIterator clone;
        // Passing presortedInput along makes the clone decide about sorting the same way.
        clone = new GroupByNoSortIterator(
                                     clonectx.getContext(), m_staticContext,
                                     seqClone, seqVarForGroupingClones,
                                     seqVarForFDClones,
                                     groupingFunctionClones,
                                     groupingVariableClones,
                                     groupingVariableTypeClones,
                                     fdFunctionClones,
                                     fdVariableClones,
                                     groupVariableClones,
                                     m_matGroupVar,
                                     returnIterClone,
                                     m_presortedInput
                                     );
        clone.setTokenFactory((TokenFactory)clonectx.getCloneFor(m_tokenFactory));
		clone.setFrom(this);
		return clone;
	}

    public void draw(Grapher grapher) {
        //########## ITERATOR ##########
        super.draw(grapher);
        grapher.attribute(getName(), "matGroupVar", m_matGroupVar ? "true" : "false");
        grapher.attribute(getName(), "presortedInput", m_presortedInput ? "true" : "false");
        // seqVarForGrouping (RTVariable)
        for (int i = 0; i < m_seqVarForGrouping.length; i++) {
            grapher.edge(getName(), m_seqVarForGrouping[i].getName(), "seqVarForGrouping", "tomato");
        } //for
        // seqVarForFD (RTVariable)
        for (int i = 0; i < m_seqVarForFD.length; i++) {
            grapher.edge(getName(), m_seqVarForFD[i].getName(), "seqVarForFD", "tomato");
        } //for
        // grouping variables (RTVariables)
        for (int i = 0; i < m_groupingVariables.length; i++) {
            for (int j = 0; j < m_groupingVariables[i].length; j++) {
                grapher.edge(getName(), m_groupingVariables[i][j].getName(), "groupingvariable[" + i + "]", "tomato");
            }
        }
        // groupvariable (RTVariable)
        for (int i = 0; m_groupVariable != null && i < m_groupVariable.length; i++) {
            grapher.edge(getName(), m_groupVariable[i].getName(), "groupvariable", "tomato");
        }
        // sequence
        grapher.edge(getName(), m_sequence.getName(), "sequence", "");
        // grouping functions
        for (int i = 0; i < m_groupingFunctions.length; i++) {
            grapher.edge(getName(), m_groupingFunctions[i].getName(), "grouping[" + i + "]", "");
        } //for
        // return iterator
        grapher.edge(getName(), m_returnIter.getName(), "return", "");

        //########## CHILDREN ##########
        ((Drawable)m_sequence).draw(grapher);
        for (int i = 0; i < m_groupingFunctions.length; i++) {
            ((Drawable)m_groupingFunctions[i]).draw(grapher);
        }
        ((Drawable)m_returnIter).draw(grapher);
    } //draw

    /**
     * m_varsAreBound is reset so that a close() before any group has been bound does not close
     * iterators that were never opened.
     */
    public void open() throws XQueryException {
		super.open();
		m_state = ST_FIRST;
        m_sequence.open();
        m_varsAreBound = false;
    } //open

	/**
	 * Bound iterators are released before the return iterator and the input sequence are closed.
	 */
	public void close() throws XQueryException {
        // must close last $group!
        closeBoundIterators();

		// The return iterator is only open in ST_NEXT.
		if (m_state == ST_NEXT)
			m_returnIter.close();
		m_sequence.close();
		m_state = ST_DONE;
		super.close();
    } //close

	/**
	 * Returns the return expression's items group by group, or null once the groups are exhausted.
	 */
	protected Token fetchNext() throws XQueryException {
		switch (m_state) {
		case ST_DONE:
			return null;
		case ST_FIRST:
            // Empty input produces no groups.
            if (!m_sequence.hasNext()) {
                m_state = ST_DONE;
                return null;
            } //if

            // Set up array of EQ functions, for the key types the sort inferred on this run
            if (m_eqFuncs == null) {
                m_eqFuncs = new ComparisonIterator[m_groupingFunctions.length];
            }
            ComparisonIterator eqFuncs[] = m_eqFuncs;
            // One comparison per grouping key tells whether the next item's key equals the
            // current group's key. A null types array or a null entry means the generic
            // untyped equality is used.
            ValueEqual equal = new ValueEqual(m_context,
                                              m_staticContext, null);
            equal.setTokenFactory(m_tokenFactory);
            if (m_groupingVariableTypes == null) {
                // Grouping for untyped data
                for (int i = 0; i < eqFuncs.length; i++) {
                    eqFuncs[i] = equal;
                }
            }
            else {
                for (int i = 0; i < eqFuncs.length; i++) {
                    if (m_groupingVariableTypes[i] == null) {
                        // Grouping on untyped data
                        eqFuncs[i] = equal;
                    }
                    else {
                        // Associate a specific equal with the grouping value
                        eqFuncs[i] = equal.getFunction(m_groupingVariableTypes[i]);
                    }
                }
            }

            // Create the GroupNoSortIterator only once
            if (m_group == null) {
                // $group points to the first item now
                m_group = new GroupNoSortIterator(m_context, m_staticContext,
                                                  m_sequence,
                                                  m_seqVarForGrouping,
                                                  m_groupingFunctions,
                                                  eqFuncs);
            }
            // The group iterator is built once and reused across open() calls; initialize()
            // repositions it at the first group of the freshly opened sequence.
            m_group.initialize();  // Initialize the group iterator

            // bind variables and open $returnIter;
            bindVariablesForNewGroup();

            m_returnIter.open();
            m_state = ST_NEXT;
            break;

        case ST_NEXT:
		break;
		default:
			// The state only ever holds one of the three constants.
			throw new IllegalStateException();
		} //switch

        // invariant: valid $group and open $returnIter

        // advance to next group if necessary
        while (!m_returnIter.hasNext()) {
            //Exhausting the GroupIterator consumes all remaining items in the group,
            //so that $group is now positioned on the next group (if there is one).
            m_group.exhaust();
            // The return iterator is closed before the next group is bound, because it is reopened
            // against the new bindings.
            m_returnIter.close();

            // no more $group? We are done!
            if (!m_group.moreGroupsAvailable()) {
                m_state = ST_DONE;
                return null;
            } //if

            // invariant: valid $group on next group and open $returnIter
            //            RTVariables and $returnIter

            // close previous $group!
            closeBoundIterators();
            // bind variables and open $returnIter
            bindVariablesForNewGroup();
            m_returnIter.open();
        }
        // The loop only exits while hasNext() is true, so next() has an item.
        return m_returnIter.next();
    } //fetchNext

    /**
     * bind variables for $group, $seqVarForFD and constant values representing
     * the values of the grouping expressions
     */
    private void bindVariablesForNewGroup() throws XQueryException {
        // Grouping values of the current group and the stream starting at
        // its first item.
        Token[] groupingValues = m_group.getGroupingValues();
        // The stream starts at the group's first item and continues past it; fd evaluation reads
        // from its head.
        MaterializedTokenStream firstItemOnwards = m_group.getFirstItem();

        // bind grouping variables
        for (int j = 0; j < m_groupingVariables.length; j++) {
            Token groupingValue = groupingValues[j];
            for (int k = 0; k < m_groupingVariables[j].length; k++) {
                // Each variable gets its own ConstantIterator, because bound iterators must not be
                // shared.
                ConstantIterator groupingVariableIterator = new ConstantIterator(m_context,m_staticContext, groupingValue);
                m_groupingVariables[j][k].bind(groupingVariableIterator);
            } //for
        }
        // bind the 'first member' RTVariables
        if (m_fdFunctions!=null && m_fdVariables!=null) {
            // re-set RTVariables for $sequencevariable so that they point to the
            // first item of the group
            for (int i = 0; i < m_seqVarForFD.length; i++) {
                // Each variable gets a separate iterator over the same stream so that their
                // positions stay independent.
                m_seqVarForFD[i].bind(firstItemOnwards.createIterator());
            }

            // re-set RTVariables for first member functions
            for (int j = 0; j < m_fdFunctions.length; j++) {
                // Each function is evaluated once and materialized so that several fd variables
                // can replay the result.
                m_fdFunctions[j].open();
                MaterializedTokenStream fixedStream = MaterializedTokenStream.create().init(m_fdFunctions[j]);
                for (int k = 0; k < m_fdVariables[j].length; k++) {
                    m_fdVariables[j][k].bind(fixedStream.createIterator());
                } //for
            } //for
        } //if
        // bind $group (if there)
        if (m_groupVariable != null) {
            // In materialized mode, every $group variable gets its own iterator over one in-memory
            // copy. Otherwise only the first variable is bound to the streaming group iterator.
            if (m_matGroupVar) {
                // open $group once ...
                m_group.open();
                // ... and materialize
                MaterializedTokenStream matGroupStream = MaterializedTokenStream.create().init(m_group);
                // re-set RTVariables for materialized $group so that they point to the first item of the group
                for (int j = 0; j < m_groupVariable.length; j++) {
                    m_groupVariable[j].bind(matGroupStream.createIterator());
                } //for
            } //if
            else {
                m_groupVariable[0].bind(m_group);
            } //else
        } //if
        else {
            // Without a $group variable, the group iterator is still opened so that exhaust() can
            // advance past the group.
            m_group.open();
        } //else
        // This tells closeBoundIterators there is something to release.
        m_varsAreBound = true;
    } //bindVariablesForNewGroup

    private void closeBoundIterators() throws XQueryException {
        // Nothing is released before the first bind or twice in a row.
        if (!m_varsAreBound)
            return;

        // In streaming mode the bound variable owns m_group, so it is only closed here when this
        // class opened it.
        if (m_matGroupVar || m_groupVariable == null) {
            m_group.close();
        }
        if (m_fdFunctions != null && m_fdVariables != null) {
            for (int i = 0; i < m_fdFunctions.length; i++) {
                m_fdFunctions[i].close();
            }
        }
        m_varsAreBound = false;
    } //closeBoundIterators
}
