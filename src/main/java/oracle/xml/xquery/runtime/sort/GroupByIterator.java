package oracle.xml.xquery.runtime.sort;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.iterators.MaterializedTokenStream;
import oracle.xml.xquery.runtime.collation.CodepointCollator;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.core.ConstantIterator;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.ItemInBuffer;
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
public class GroupByIterator extends GenericIterator {
	// Indicates the internal state of this object.
	private static final int ST_DONE = 0;  // Iterator closed
	/**
	 * In this state the sort has been opened, but no group has been bound and the return iterator
	 * is not open yet.
	 */
	private static final int ST_FIRST = 1; // Open called, the next call to fetchNext
                                           // will not be for a group yet
    private static final int ST_NEXT = 2;  // There may be more than one element in the group


    /**
     * Moves ST_FIRST to ST_NEXT on the first fetch and to ST_DONE once input or groups run out;
     * open() resets it to ST_FIRST.
     */
    private int m_state;

	// The TokenIterator which produces the sequence that will be ordered.
	private TokenIterator m_sequence;
    // The RTVariable that is bound to the sequence
    private RTVariable[] m_sequencevariable;
    // TokenIterators representing the grouping functions
    private TokenIterator[] m_groupingFunctions;
    // Types of the grouping variables
    private XQueryType[] m_groupingVariableTypes;
    // The types given, without those the sort infers into m_groupingVariableTypes on a run
    private XQueryType[] m_givenTypes;
	// SortIterator is used to create the sequence of groups
	protected SortIterator m_sort;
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

    // The iterator for $group
    private GroupIterator m_group;

    /**
     * The arrays are kept by reference, not copied. Each grouping function i has one row of
     * grouping variables, and each fd function j has one row of fd variables; fdFunctions may be
     * null. The constructor builds the SortIterator only and does not open anything.
     */
    public GroupByIterator (Context ctx, Context static_ctx, TokenIterator sequence, RTVariable[] sequencevariable, TokenIterator[] groupingFunctions, RTVariable[][] groupingvariables, XQueryType[] groupingvartypes, TokenIterator[] fdFunctions, RTVariable[][] fdvariables, RTVariable[] group, boolean materializedGroup, TokenIterator returnIter) throws XQueryException {
		super(ctx, static_ctx);

        // all grouping keys are sorted ascending with empty values least
        int length = groupingFunctions.length;
        // Java initialises boolean arrays to false, so the loop only needs to set ascending.
        // Direction and empty placement only have to be fixed, not meaningful, because the sort is
        // used just to make equal keys adjacent.
        boolean[] ascending = new boolean[length];
        boolean[] emptyGreatest = new boolean[length];
        for (int i = 0; i < length; i++) {
            ascending[i] = true;
            emptyGreatest[i] = false;
        } //for

        // initialize the members of this iterator
        this.m_sequence = sequence;
        this.m_sequencevariable = sequencevariable;
        this.m_groupingFunctions = groupingFunctions;
        this.m_groupingVariableTypes = groupingvartypes;
        this.m_givenTypes = groupingvartypes.clone();
        this.m_fdFunctions = fdFunctions;
        this.m_fdVariables = fdvariables;
        this.m_groupingVariables = groupingvariables;
        this.m_groupVariable = group;
        this.m_matGroupVar = materializedGroup;
		this.m_returnIter = returnIter;

        // Grouping values are compared according to code point magnitude.
        XQueryCollator[] collators = new XQueryCollator[length];
        // Code point comparison gives one fixed, locale-independent order, so equal string keys
        // always sort next to each other whatever the default collation is.
        for (int i = 0; i < length; i++) {
            collators[i] = CodepointCollator.INSTANCE;
        } //for

		// Sorting is performed by the SortIterator.
		m_sort = new SortIterator(ctx, static_ctx,
                                  this.m_sequencevariable, this.m_sequence,
                                  this.m_groupingFunctions,
                                  ascending, emptyGreatest, collators, ascending,
                                  this.m_groupingVariableTypes);
	}

	/**
	 * The SortIterator creates tokens on this iterator's behalf, so it must use the same factory;
	 * otherwise sorted values would come from a different factory than the rest of the output.
	 */
	public void setTokenFactory(TokenFactory tf) {
		super.setTokenFactory(tf);
		// Delegate the new TokenFactory to the SortIterator.
		m_sort.setTokenFactory(tf);
	}

	/**
	 * Every child is cloned through the same CloningContext, so a variable shared by the sequence,
	 * the grouping functions and the return iterator maps to one clone and the bindings stay
	 * connected in the copy.
	 */
	public TokenIterator clone(final CloningContext clonectx) throws CloneNotSupportedException {
		TokenIterator sequenceClone = (TokenIterator) clonectx.getCloneFor(m_sequence);
		RTVariable[] sequencevariableClones = new RTVariable[m_sequencevariable.length];
		for (int i = 0; i < sequencevariableClones.length; i++) {
			sequencevariableClones[i] = (RTVariable) clonectx.getCloneFor(m_sequencevariable[i]);
		}
		TokenIterator[] groupingFunctionClones = new TokenIterator[m_groupingFunctions.length];
		for (int i = 0; i < groupingFunctionClones.length; i++) {
			groupingFunctionClones[i] = (TokenIterator) clonectx.getCloneFor(m_groupingFunctions[i]);
		}
		RTVariable[][] groupingVariableClones = new RTVariable[m_groupingVariables.length][];
		for (int i = 0; i < groupingVariableClones.length; i++) {
			groupingVariableClones[i] = new RTVariable[m_groupingVariables[i].length];
			for (int j = 0; j < groupingVariableClones[i].length; j++) {
				groupingVariableClones[i][j] = (RTVariable) clonectx.getCloneFor(m_groupingVariables[i][j]);
			}
		}

        // Types are cloned directly rather than through the context, and null entries stay null.
        XQueryType[] groupingVariableTypeClones = new XQueryType[m_givenTypes.length];
        for (int i = 0; i < groupingVariableTypeClones.length; i++) {
            groupingVariableTypeClones[i] = m_givenTypes[i] != null ? (XQueryType) m_givenTypes[i].clone() : null;
        }

		TokenIterator[] fdFunctionClones = null;
		RTVariable[][] fdVariableClones = null;

		// If there are no fd functions, both arrays stay null in the clone, matching how
		// bindVariablesForGroupAtIndex skips that step.
		if (m_fdFunctions != null) {
			fdFunctionClones = new TokenIterator[m_fdFunctions.length];
			for (int i = 0; i < fdFunctionClones.length; i++) {
				fdFunctionClones[i] = (TokenIterator) clonectx.getCloneFor(m_fdFunctions[i]);
			}

			fdVariableClones = new RTVariable[m_fdVariables.length][];
			for (int i = 0; i < fdVariableClones.length; i++) {
				fdVariableClones[i] = new RTVariable[m_fdVariables[i].length];
				for (int j = 0; j < fdVariableClones[i].length; j++) {
					fdVariableClones[i][j] = (RTVariable) clonectx.getCloneFor(m_fdVariables[i][j]);
				}
			}
		}

        RTVariable[] groupVariableClones  = m_groupVariable == null ? null : new RTVariable[m_groupVariable.length];
        for (int i = 0; groupVariableClones != null && i < groupVariableClones.length; i++) {
            groupVariableClones[i] = (RTVariable) clonectx.getCloneFor(m_groupVariable[i]);
        }
		TokenIterator returnIterClone = (TokenIterator)clonectx.getCloneFor(m_returnIter);

		GroupByIterator clone;
        try {
			// The constructor builds a fresh SortIterator from the cloned parts, so the
			// SortIterator is not cloned separately.
			clone = new GroupByIterator(
										clonectx.getContext(), m_staticContext,
										sequenceClone,
										sequencevariableClones,
										groupingFunctionClones,
										groupingVariableClones,
                                        groupingVariableTypeClones,
										fdFunctionClones,
										fdVariableClones,
                                        groupVariableClones, m_matGroupVar,
										returnIterClone
										);
        } catch (XQueryException e) {
            // clone() may only throw CloneNotSupportedException, so the XQueryException is kept as
            // its cause.
            CloneNotSupportedException e1 = new CloneNotSupportedException();
            e1.initCause(e);
            throw e1;
        }
        clone.setTokenFactory((TokenFactory)clonectx.getCloneFor(m_tokenFactory));
		clone.setFrom(this);
		return clone;
	}

	/**
	 * The sort is only opened here; the first group is located lazily by fetchNext.
	 */
	public void open() throws XQueryException {
		super.open();
		m_state = ST_FIRST;
		m_sort.open();
    } //open

	/**
	 * The $group bindings are released first, while their iterators are still valid, and only then
	 * are the return iterator and the sort closed.
	 */
	public void close() throws XQueryException {
        // must close last $group!
        closeBoundIterators();

		// The return iterator is only closed if this iterator was opened and has not finished
		// already.
		if (m_state == ST_FIRST || m_state == ST_NEXT)
			m_returnIter.close();
		m_sort.close();
		m_state = ST_DONE;
		super.close();
    } //close

    public void draw(Grapher grapher) {
        //########## ITERATOR ##########
        super.draw(grapher);
        grapher.attribute(getName(), "matGroupVar", m_matGroupVar ? "true" : "false");
        // sequencevariable (RTVariable)
        for (int i = 0; i < m_sequencevariable.length; i++) {
            grapher.edge(getName(), m_sequencevariable[i].getName(), "sequencevariable", "tomato");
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
	 * Each call returns the next item of the return expression for the current group, moving to
	 * later groups when the current one yields nothing. The result is null once all groups are
	 * exhausted.
	 */
	protected Token fetchNext() throws XQueryException {
		switch (m_state) {
		case ST_DONE:
			return null;
		case ST_FIRST:
            // Empty input produces no groups at all, so the return expression is never evaluated.
            if (!m_sort.hasNext()) {
                m_group = null;
                m_state = ST_DONE;
                return null;
            } //if
            // $group points to the first item now
            m_sort.materializeMissingSortValues();
            m_group = new GroupIterator(m_context, m_staticContext, m_sort.getBuffer(), m_sort.getIndex());
            // bind variables and open $returnIter
            bindVariablesForGroupAtIndex(0);
            m_returnIter.open();
            m_state = ST_NEXT;
            break;

        case ST_NEXT:
		break;
		default:
			// The state only ever holds one of the three constants, so any other value means
			// corrupted state.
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
            int indexPos = m_group.getIndexPos();
            // close previous $group!
            closeBoundIterators();
            // bind variables and open $returnIter
            bindVariablesForGroupAtIndex(indexPos);
            m_returnIter.open();
        }
        // The loop only exits while hasNext() is true, so next() here always has an item.
        return m_returnIter.next();
    } //fetchNext

    /**
     * bind variables to $group
     */
    private void bindVariablesForGroupAtIndex(int index) throws XQueryException {
        // The index entry at the given position is the group's first item. It supplies both the
        // grouping keys (values) and the buffer position (start) used for the fd bindings.
        ItemInBuffer itemInBuffer = m_sort.getIndex().items[index];
        // bind grouping variables
        for (int j = 0; j < m_groupingVariables.length; j++) {
            Token groupingValue = itemInBuffer.values[j];
            for (int k = 0; k < m_groupingVariables[j].length; k++) {
                // Each variable gets its own ConstantIterator, because bound iterators must not be
                // shared between variables.
                ConstantIterator groupingVariableIterator = new ConstantIterator(m_context,m_staticContext, groupingValue);
                m_groupingVariables[j][k].bind(groupingVariableIterator);
            } //for
        }
        // bind $sequencevariable and 'first member' RTVariables
        if (m_fdFunctions!=null && m_fdVariables!=null) {
            // The sequence variables are rebound to the group's first item before the fd functions
            // are opened, because those functions are evaluated against that binding.
            MaterializedTokenStream sequencevariableStream = MaterializedTokenStream.create().init(m_sort.getBuffer());
            // re-set RTVariables for $sequencevariable so that they point to the first item of the group
            for (int j = 0; j < m_sequencevariable.length; j++) {
                m_sequencevariable[j].bind(sequencevariableStream.createItemIterator(itemInBuffer.start));
            }

            // re-set RTVariables for first member functions
            for (int j = 0; j < m_fdFunctions.length; j++) {
                // Each function is evaluated once and materialized, so every fd variable can
                // replay the result through its own iterator.
                m_fdFunctions[j].open();
                MaterializedTokenStream fixedStream = MaterializedTokenStream.create().init(m_fdFunctions[j]);
                for (int k = 0; k < m_fdVariables[j].length; k++) {
                    m_fdVariables[j][k].bind(fixedStream.createIterator());
                } //for
            } //for
        }
        // set $group
        m_group.setIndexPos(index);
        // bind $group (if there)
        if (m_groupVariable != null) {
            // In materialized mode, every $group variable gets an independent iterator over one
            // in-memory copy. Otherwise only the first variable is bound, directly to the
            // streaming group iterator, which can serve just one consumer.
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
            // With no $group variable, the group iterator is still opened so that exhaust() can
            // skip its remaining items.
            m_group.open();
        } //else
    } //bindVariablesForGroupAtIndex

    private void closeBoundIterators() throws XQueryException {
        // In streaming mode the bound variable consumes m_group, so it is only closed here when
        // this class opened it itself. m_group is null before the first group is bound and after
        // empty input.
        if (m_group != null && (m_matGroupVar || m_groupVariable == null)) {
            m_group.close();
        }
        if (m_group != null && m_fdFunctions!=null && m_fdVariables!=null) {
            for (int i = 0; i < m_fdFunctions.length; i++) {
                m_fdFunctions[i].close();
            }
        }
    } //closeBoundIterators
}
