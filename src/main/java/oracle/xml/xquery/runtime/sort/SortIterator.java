package oracle.xml.xquery.runtime.sort;

import java.util.HashSet;
import java.util.Set;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.runtime.compare.ValueComparison;
import oracle.xml.xquery.runtime.compare.ValueGreater;
import oracle.xml.xquery.runtime.compare.ValueLess;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.typing.Cast;
import oracle.xml.xquery.runtime.typing.GenericCast;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.ItemInBuffer;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * implementation part for an order-by
 *
 */
public class SortIterator extends GeneralSort {
	/**
	 * sortingFct[i] is the the iterator to produce the i-th value for sorting<br>
	 * length: number of values; index: numbering of values; iterator produces
	 * the sorting value
	 */
	private TokenIterator[] m_sortingFct;

	/**
	 * ascending[i]==true -> ith sorting key should be used ascending (desc=opposite)<br>
	 * length: number of values; index: numbering of values
	 */
	private boolean[] m_ascending;

	/**
	 * clones of FLWORExpr variables needed for evaluation of sorting.
	 * we need these available because sorting cannot be done in streaming mode
	 */
	private RTVariable[] m_clones;

	/**
	 * saveEmptyTop[i]==true -> ith sorting key should be used ascending with empty on top (emptyFirst=opposite)<br>
	 * length: number of values; index: numbering of values
	 */
	private boolean[] m_saveEmptyTop;

	// NOTE: emptyTop assumes values of -1 and 1!! depends on comparison
	/**
	 * emptyTop[i]==1 -> empty keys of the ith sorting key sort after the others<br>
	 * length: number of values; index: numbering of values
	 */
	private int[] m_emptyTop;
	private XQueryCollator[] m_collators;
	private XQueryType[]     m_typeAnnot;
	/** The key types given; the others are inferred from the values of each run. */
	private final XQueryType[] m_givenTypes;
	private ComparisonIterator[] m_gtFct;
	private Cast[]           m_castFct;
	private boolean[]        m_clusterOnly;

	public SortIterator(Context ctx, Context staticContext,
			RTVariable[] inputClones, TokenIterator sourceFct,
			TokenIterator[] sortingFct, boolean[] ascending,
			boolean[] emptyTop, XQueryCollator[] collators,
			boolean[] clusterOnly, XQueryType[] typeAnnot)
			throws XQueryException {
		super(ctx, staticContext, new TokenIterator[] { sourceFct });
		if (XQRL.DEBUG_RUNTIME
				&& (ascending.length != emptyTop.length || emptyTop.length != sortingFct.length))
			throw new IllegalArgumentException();
		this.m_noVal = sortingFct.length;
		this.m_sortingFct = sortingFct;
		this.m_emptyTop = new int[this.m_noVal];
		this.m_saveEmptyTop = emptyTop;
		this.m_collators = collators;
		this.m_clusterOnly = clusterOnly;
		this.m_typeAnnot = typeAnnot;
		this.m_givenTypes = typeAnnot.clone();
		this.m_ascending = ascending;
		// m_emptyTop folds direction into the empty rule so comparison() can return it directly.
		// The callers pass empty greatest as emptyTop: ascending with empty greatest gives 1 (empty
		// last), and descending with empty greatest gives -1 (empty first).
		for (int i = 0; i < this.m_noVal; i++) {
			if (ascending[i]) {
				m_emptyTop[i] = emptyTop[i] ? 1 : -1;
			} else {
				m_emptyTop[i] = emptyTop[i] ? -1 : 1;
				// Clustering is only supported on an ascending key.
				if (m_clusterOnly[i])
					throw new IllegalArgumentException(
							"for clustering sort order must be ascending");
			}
		}
		this.m_clones = inputClones;
	}

	public SortIterator(Context ctx, Context staticContext,
			RTVariable[] inputClones, TokenIterator sourceFct,
			TokenIterator[] sortingFct, boolean[] ascending,
			boolean[] emptyTop, XQueryCollator[] collators,
			boolean[] clusterOnly, XQueryType[] typeAnnot, TokenBuffer keys)
			throws XQueryException {
		this(ctx, staticContext, inputClones, sourceFct, sortingFct, ascending,
				emptyTop, collators, clusterOnly, typeAnnot);
		this.m_buffer = keys;
	}

	/**
	 * The key types inferred on an earlier run are dropped: the values of this run may have
	 * others.
	 */
	protected void init() throws XQueryException {
		super.init();
		for (int i = 0; i < m_noVal; i++) {
			if (m_givenTypes[i] == null)
				m_typeAnnot[i] = null;
		}
	}

	public XQueryType[] getTypeAnnot() {
		return m_typeAnnot;
	}

	/**
	 * Comparators and casts need the token factory, so they are built here rather than in the
	 * constructor. Keys with no annotation are typed later, when their values are first needed.
	 */
	public void setTokenFactory(TokenFactory f) {
		super.setTokenFactory(f);
		m_gtFct = new ComparisonIterator[m_noVal];
		m_castFct = new Cast[m_noVal];
		try {
			for (int i = 0; i < m_noVal; i++)
				if (m_typeAnnot[i] != null) // all [] are either null or set
					setTyping(i);
		} catch (XQueryException xqe) {
			// The checked exception is wrapped because the overridden signature cannot declare
			// XQueryException.
			IllegalStateException dumb = new IllegalStateException();
			dumb.initCause(xqe);
			throw dumb;
		}
	}

	/**
	 * clone this iterator<br>
	 *
	 * @param context
	 *            used for cloning variables and source iterators
	 * @return clone of this TokenIterator
	 */
	public TokenIterator clone(CloningContext context)
			throws CloneNotSupportedException {
		TokenIterator sourceClone = context.getCloneFor(m_subIters[0]);
		RTVariable[] inputClones = context.getCloneFor(m_clones);
		TokenIterator[] sortingFctClone = context.getCloneFor(m_sortingFct);
		// The given types are copied, because matSortExpr writes inferred types into m_typeAnnot.
		// Sharing it would leak one run's types into the clone.
		XQueryType[] typesClone = m_typeAnnot == null ? null : (XQueryType[]) m_givenTypes
				.clone();
		try {
			SortIterator clone = new SortIterator(context.getContext(),
					m_staticContext, inputClones, sourceClone, sortingFctClone,
					m_ascending, m_saveEmptyTop, clone(m_collators),
					this.m_clusterOnly, typesClone);
			clone.setTokenFactory(context.getCloneFor(m_tokenFactory));
			// The clone is registered with the query terminator so it can be stopped along with
			// the query.
			clone.setFrom(this);
			context.getContext().getQueryTerminator().register(clone);
			return clone;
		} catch (XQueryException xqe) {
			CloneNotSupportedException dumb = new CloneNotSupportedException(
					xqe.getMessage());
			dumb.initCause(xqe);
			throw dumb;
		}
	}

	/**
	 * Null collator entries stay null in the copy.
	 */
	private XQueryCollator[] clone(XQueryCollator[] c) {
		XQueryCollator[] result = new XQueryCollator[c.length];
		for (int i = 0; i < c.length; i++) {
			if (c[i] != null)
				result[i] = c[i].copy();
		}
		return result;
	}

	public void draw(Grapher gr) {
		super.draw(gr);
		for (int i = 0; i < m_sortingFct.length; i++)
			gr.edge(getName(), m_sortingFct[i].getName(), "sortingFunctions["
					+ i + "]", "");
		for (int i = 0; i < m_sortingFct.length; i++)
			((Drawable) m_sortingFct[i]).draw(gr);
		for (int i = 0; i < m_clones.length; i++)
			gr.edge(getName(), m_clones[i].getName(), "clones", "tomato");
	}

	/**
	 * Evaluates every key still missing on any buffered item. An untyped key is evaluated for all
	 * items at once.
	 */
	void materializeMissingSortValues() throws XQueryException {
		int n = m_items.size;
		int noVal = m_sortingFct.length;
		for (int i = 0; i < n; i++) {
			for (int k = 0; k < noVal; k++) {
				ItemInBuffer ibb = m_items.items[i];
				if (!ibb.isThere[k]) {
					if (m_typeAnnot[k] == null || XQueryType.UNTYPEDATOMIC.equals(m_typeAnnot[k]))
						matSortExpr(k);
					else
						applySortExprWithCast(ibb, k);
				}
			}
		}
	}

	private static class DummyCmp extends ComparisonIterator {
		public DummyCmp(Context ctx, Context sctx) {
			super(ctx, sctx, null);
		}

		/**
		 * @see oracle.xml.xquery.runtime.compare.ComparisonIterator#compare(oracle.xml.xquery.tokens.Token,
		 *      oracle.xml.xquery.tokens.Token,
		 *      oracle.xml.xquery.runtime.collation.XQueryCollator)
		 */
		public boolean compare(Token left, Token right, XQueryCollator coll) {
			return false;
		}

	}

	private void setTyping(int no) throws XQueryException {
		// An untypedAtomic key gets a comparator that always answers false, so every pair ties on
		// that key and the next key decides. No cast is set.
		if (m_typeAnnot[no].equals(XQueryType.UNTYPEDATOMIC)) {
			m_gtFct[no] = new DummyCmp(m_context, m_staticContext);
			m_castFct[no] = null;
		} else {
			ValueComparison vg;
			// A descending key uses less-than as its greater-than function, which reverses the
			// order without changing comparison().
			if (m_ascending[no]) {
				vg = new ValueGreater(m_context, m_staticContext, null);
				if (m_clusterOnly[no])
					vg.allowClusterOnly();
			} else {
				vg = new ValueLess(m_context, m_staticContext, null);
			}
			vg.setTokenFactory(m_tokenFactory);
			m_gtFct[no] = vg.getFunction(m_typeAnnot[no]);
			m_castFct[no] = GenericCast.getCastFor(m_context, m_staticContext,
					m_tokenFactory, m_typeAnnot[no]);
		}
	}

	private void matSortExpr(int no) throws XQueryException {
		for (int k = 0; k < m_items.size; k++)
			applySortExprNoCast(m_items.items[k], no);
		// All values must be evaluated before this call, because the type is combined over every
		// non-null key. The values are then cast in place to that type.
		m_typeAnnot[no] = inferType(no); // throws if not OK
		setTyping(no);
		for (int k = 0; k < m_items.size; k++) {
			if (m_items.items[k].values[no] != null) {
				m_items.items[k].values[no] = m_castFct[no].cast(
						m_items.items[k].values[no]).materialize();
			}
		}
	}

	/**
	 * Combines the type of every non-null value through comparisonTypeOf, starting from the
	 * first one, so keys of one type compare at that type. Each distinct type is checked once, and
	 * a pair that cannot be compared reports ITEMS_NOT_COMPARABLE. When every value is null, the
	 * result is untypedAtomic.
	 */
	private XQueryType inferType(int no) throws XQueryException {
		Set<XQueryType> set = new HashSet<XQueryType>();
		XQueryType comp = null;
		for (int k = 0; k < m_items.size; k++) {
			Token t = m_items.items[k].values[no];
			if (t != null) {
				XQueryType t2 = m_staticContext.getTokenTypeMapper()
						.getXQueryType(t);
				if (t2 == null)
					reportUserError(XQueryTypeException.BAD_TYPE, t
							.getTypeQName().canonicalString());
				if (!set.contains(t2)) {
					set.add(t2);
					XQueryType combine = comp == null ? t2 : XQueryType.comparisonTypeOf(comp, t2);
					if (combine == null) {
						reportUserError(
								XQueryTypeException.ITEMS_NOT_COMPARABLE, comp,
								t2);
					} else
						comp = combine;
				}
			}
		}
		return comp == null ? XQueryType.UNTYPEDATOMIC : XQueryType.comparisonTypeOf(comp, comp);
	}

	private void applySortExprWithCast(ItemInBuffer ibb, int no)
			throws XQueryException {
		applySortExprNoCast(ibb, no);
		if (ibb.values[no] != null) {
			if (m_castFct[no] == null)
				throw new IllegalStateException(
						"no cast function for expression " + no
								+ " that should return "
								+ m_typeAnnot[no].toString());
			ibb.values[no] = m_castFct[no].cast(ibb.values[no]).materialize();
		}
	}

	private void applySortExprNoCast(ItemInBuffer ibb, int no)
			throws XQueryException {
		// The clone variables are rebound to the buffered item before the key expression is
		// evaluated, because the key reads them.
		for (int i = 0; i < m_clones.length; i++) {
			m_clones[i].bind(m_matTS.createItemIterator(ibb.start));
		}
		m_sortingFct[no].open();
		Token t = m_sortingFct[no].next();
		// The token is materialized so it stays valid after the iterator is closed. An empty
		// result is stored as null, meaning an empty key.
		ibb.values[no] = t != null ? t.materialize() : null;
		if (XQRL.DEBUG_RUNTIME && m_sortingFct[no].hasNext())
			throw new IllegalArgumentException(
					"sorting function returns non-atomic result");
		m_sortingFct[no].close();
		// The flag is set even when the value is null, so an empty key is never evaluated twice.
		ibb.isThere[no] = true;
	}

	protected int comparison(QueueItem m1, QueueItem m2)
			throws XQueryException {
		return comparison(m1.item, m2.item);
	}

	protected int comparison(ItemInBuffer ibb1, ItemInBuffer ibb2)
			throws XQueryException {
		int i = 0;
		while (i < m_noVal) {
			// The first time a key without a fixed type is needed, it is evaluated for every
			// buffered item, so a single type can be inferred over all of them before any
			// comparison uses it.
			if (!ibb1.isThere[i]) {
				if (m_typeAnnot[i] == null || XQueryType.UNTYPEDATOMIC.equals(m_typeAnnot[i]))
					matSortExpr(i);
				else
					applySortExprWithCast(ibb1, i);
				// After this step the key type must be fixed, because the right item below is
				// evaluated with a cast and never infers a type.
				if (XQRL.DEBUG_RUNTIME
						&& (m_typeAnnot[i] == null || !ibb1.isThere[i]))
					throw new IllegalStateException();
			}
			if (!ibb2.isThere[i]) {
				if (XQRL.DEBUG_RUNTIME && m_typeAnnot[i] == null)
					throw new IllegalStateException();
				applySortExprWithCast(ibb2, i);
			}
			// A null or NaN key sorts as empty against a value; between the two, the null
			// (empty) key sorts on the empty side of NaN. When both keys are empty, both NaN,
			// or neither orders before the other, the next key decides, and equal on every key
			// gives 0.
			if (ibb1.values[i] != null && !isNaN(ibb1.values[i])) {
				if (ibb2.values[i] != null && !isNaN(ibb2.values[i])) {
					if (m_gtFct[i].compare(ibb1.values[i], ibb2.values[i], m_collators[i]))
						return 1;
					else if (m_gtFct[i].compare(ibb2.values[i],
							ibb1.values[i], m_collators[i]))
						return -1;
				} else {
					// Only the left key is present here. With ascending and empty least,
					// m_emptyTop is -1, so the result is 1 and the empty right item sorts first.
					return -1 * m_emptyTop[i];
				}
			} else if (ibb2.values[i] != null && !isNaN(ibb2.values[i]))
				return m_emptyTop[i];
			else if ((ibb1.values[i] == null) != (ibb2.values[i] == null))
				return ibb1.values[i] == null ? m_emptyTop[i] : -1 * m_emptyTop[i];
			i++;
		}
		return 0;
	}

	private boolean isNaN(Token t) {
		// token kinds of float and double tokens
		if (t.getKind() == Token.Kind.FLOAT)
			return Float.isNaN(((FloatToken) t).getFloatValue());
		if (t.getKind() == Token.Kind.DOUBLE)
			return Double.isNaN(((DoubleToken) t).getDoubleValue());
		return false;
	}
}
