package oracle.xml.xquery.xqjimpl;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Result;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xquery.XQDataFactory;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQSequence;

import oracle.xml.scalable.PageManager;
import oracle.xml.xquery.OXQSequence;
import oracle.xml.xquery.adapter.dom.TokensToDom;
import oracle.xml.xquery.adapter.stax.TokenStreamReader;
import oracle.xml.xquery.adapter.xmlbeans.XmlBeansUtil;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.datetime.Convert;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.core.ConstantIterator;
import oracle.xml.xquery.runtime.strings.StringValue;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.CloseableResource;
import oracle.xml.xquery.runtime.util.HashResourceCloser;
import oracle.xml.xquery.runtime.util.ResourceCloser;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.runtime.util.UnopenableTokenIterator;
import oracle.xml.xquery.serialization.SequenceNormalizer;
import oracle.xml.xquery.serialization.Serializer;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.Base64Token;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.DayToken;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.HexBinaryToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.MonthDayToken;
import oracle.xml.xquery.tokens.MonthToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.TimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.tokens.YearMonthToken;
import oracle.xml.xquery.tokens.YearToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;

/**
 * 
 * This class implements the XQuery Sequence. It has 2
 * interfaces. One defined by the XQJ specification and the other an internal
 * extension view.
 * <p>
 * Note that if the sequence is scrollable, all items will be staged into main memory 
 * as they are navigated to. If the user needs to deal with large result set, use the 
 * methods that stream the result set instead.
 */

public class OXQCSequence
	extends OXQCViewAccessor<OXQCSequence.OXQSequenceView>
	implements XQSequence {

	/**
	 * Wraps the resources of the sequence and readies them for closing.
	 */
	final ResourceCloser closer;

	/**
	 * The static context associated with the sequence
	 */
	final Context staticContextXDBC;

	/**
	 * The underlying <code>TokenIterator</code> over the whole sequence.
	 */
	TokenIterator seqIter;

	/**
	 * The item list that buffers sequence items when they are navigated to in a
	 * scrollable sequence. Items are not buffered if they sequence is not
	 * scrollable.
	 */

	List<Token> itemList;

	/*
	 * Reusable iterator bound to the sequence iterator for the current item.
	 */
	ItemIterator itemIter;

	/**
	 * The iterator for the current item in the sequence, or null if the
	 * sequence is not positioned on an item.
	 */
	TokenIterator currItem;

	/**
	 * The current token in the sequence.
	 * This is still used by getNode() and getAtomicValue() and has
	 * to be reset every time the position changes.
	 */
	Token currToken;

	/**
	 * State of the sequence iterator
	 */
	int seqIterState;

	/**
	 * Fixed at creation: true buffers every visited item in itemList and allows backward moves and
	 * repeated reads.
	 */
	final boolean scrollable;

	/**
	 * Forward-only sequences only: set once the current item has been read, and cleared on each
	 * move to a new item.
	 */
	boolean itemFetched;

	/**
	 * Index position in sequence starts from 1. Sequence initially positioned
	 * at before first item.
	 */
	int currPosn;

	/**
	 * True once navigation has moved past the last item, or once the raw iterator has been handed
	 * out by getSeqIter().
	 */
	boolean afterLast;

	/**
	 * True when the caller opened currItem for streaming, so draining it on the next move must not
	 * open it again.
	 */
	boolean currItemOpen;


	/**
	 * The internal page manager that must be used to materialize tokens.
	 */
	PageManager pageManager;


	/**
	 * seqIter has not been opened yet.
	 */
	private static final int SEQ_ITER_INIT = 0;

	private static final int SEQ_ITER_OPEN = 1;

	/**
	 * seqIter failed; the sequence cannot be navigated or read any more.
	 */
	private static final int SEQ_ITER_ERROR = 2;

	private static final int SEQ_ITER_CLOSED = 3;

	/**
	 * Lazily created converter from tokens to DOM nodes.
	 */
	TokensToDom domConverter;

	/**
	 * Internal constructor
	 */
	OXQCSequence(TokenIterator seqIter,
			     Context staticContextXDBC,
			     boolean scrollable) {
		
		this.seqIter = seqIter;
		this.staticContextXDBC = staticContextXDBC;
		this.scrollable = scrollable;
		// Only scrollable sequences buffer items; forward-only ones keep itemList null.
		this.itemList = scrollable? new ArrayList<Token>(): null;
		this.itemIter = new ItemIterator();
		this.closer = new HashResourceCloser(staticContextXDBC.getWarningListener());
		// The closer is opened right away so resources can be enlisted before any navigation.
		this.closer.open (true);
		this.seqIterState = SEQ_ITER_INIT;

	}
	
	/**
	 * Internal constructor
	 */
	OXQCSequence (Iterator iter, XQDataFactory dataFactory, Context staticContext)
		throws XQException
	{
		// This sequence is always scrollable.
		this (null, staticContext, true);

		// Each XQItem is copied rather than shared, and each other object is converted through the
		// data factory, so the sequence owns its tokens independently of the source iterator.
		while (iter.hasNext()) {
			Object o = iter.next();
			Token token = (o instanceof XQItem)? OXQCUtils.copyItemToken (((OXQCItem)o).getToken()):
												 ((OXQCItem)dataFactory.createItemFromObject (o, null)).getToken();
			
			this.itemList.add (token);
		}
	}

	/**
	 * Internal method to enlist a resource closer
	 */
	void enlistCloseable(CloseableResource resource) throws XQException {
		
		doOpenCheck();
		closer.registerResource(resource);
	}

	/**
	 * Returns the static context associated with the sequence.
	 */
	public Context getStaticContextXDBC() {
		return this.staticContextXDBC;
	}

	/**
	 * Returns the underlying sequence iterator if it has not been opened yet
	 * and the sequence is not scrollable; the sequence is then considered
	 * consumed. Otherwise returns a wrapper that iterates from the current
	 * item on.
	 * 
	 * @return The sequence iterator, the state of which is managed by
	 *         the caller.
	 */
	TokenIterator getSeqIter() throws XQueryException {
		// A scrollable sequence, a started iterator or a list-backed sequence (seqIter null)
		// cannot hand out the raw iterator, because items already seen live in itemList or in
		// currItem. The wrapper replays from the current item instead.
		if (this.seqIter==null || this.seqIterState!=SEQ_ITER_INIT || 
				this.scrollable) {
			return new WrapperInputIterator ();
		} else { 
			// The raw iterator now belongs to the caller. Marking afterLast makes later navigation
			// and whole-sequence reads report an empty rest or throw XQJ-0746.
			this.afterLast = true;
			return this.seqIter;
		}
	}

	/**
	 * Called internally to get the currently pointed Item as a
	 * TokenIterator.
	 * @return The TokeIterator to the current item
	 * @throws XQException
	 */

	TokenIterator getItemAsTokenIterator() throws XQException {
		doOnItemChecks();
		getHelper(null);
		return currItem;
	}

	/**
	 * Sets the page manager used to materialize tokens.
	 */
	void setPageManager(PageManager pm) {
		this.pageManager = pm;
	}

	public boolean absolute(int i) throws XQException {
		doScrollableChecks();
		if (i > 0) {
			// Positive indices are made relative to the current position. An index beyond the end
			// stops after last and returns false.
			return relative(i - this.currPosn);
		} else if (i < 0) {
			while (next());
			return relative(i);
		} else {
			this.afterLast = false;
			this.currPosn = 0;
			this.currItem = null;
			return false;
		}
	}

	public void afterLast() throws XQException {
		doScrollableChecks();
		while(next());
	}

	public void beforeFirst() throws XQException {
		doScrollableChecks();
		while(previous());
	}

	/**
	 * This is the CloseableResource portion of the sequence.
	 */
	public CloseableResource asCloseableResource() {

		return this.closer;
	}

	/**
	 * <p>
	 * Closes the <code>XQSequence</code> and releases any of its resources.
	 * All resources enlisted with the sequence are also closed.
	 * Calling <code>close()</code> on a <code>XQSequence</code> that
	 * has already been closed has no effect.
	 * </p>
	 */
	public void close() throws XQException {

		// A second close is a no-op, as XQJ requires.
		if (this.closer.isClosed())
			return;

		try {
			// The iterator is closed only if it was opened. If closing fails, the state records
			// the error, and the finally block still releases all buffers and enlisted resources
			// before the exception propagates.
			if (this.seqIterState == SEQ_ITER_OPEN) {
				try {
					this.seqIter.close();
					this.seqIterState = SEQ_ITER_CLOSED;
				} catch (XQueryException xe) {
					this.seqIterState = SEQ_ITER_ERROR;
					throw xe;
				}
			}
		} finally {
			// Clean up rest of state
			this.seqIter = null;
			this.itemList = null;
			this.itemIter = null;
			this.currItem = null;
			this.currToken = null;
			closeSequence();
		}
	}

	protected void closeSequence() {
		this.closer.close();
	}

	/**
	 * Returns true if the sequence has been closed.
	 * 
	 * @return boolean
	 */
	public boolean isClosed() {

		return this.closer.isClosed();
	}

	/**
	 * Returns true if the sequence is currently positioned on an item.
	 * 
	 * @see javax.xml.xquery.XQSequence#isOnItem()
	 */
	public boolean isOnItem() throws XQException {
		
		doOpenCheck();
		return this.currItem != null;
	}

	/**
	 * Returns true if the sequence supports scrolling.
	 * 
	 * @see javax.xml.xquery.XQSequence#isScrollable()
	 */
	public boolean isScrollable() throws XQException {
		
		doOpenCheck();
		return this.scrollable;
	}

	public boolean first() throws XQException {
		doScrollableChecks();
		if (this.currPosn == 0) {
			return next();
		} else {
			// On item k currPosn is k, and after last it is one past the last item; either way
			// stepping back currPosn - 1 lands on item 1. For example, after 3 items currPosn is
			// 4, and relative(-3) lands on item 1.
			return relative (1 - this.currPosn);
		}
	}

	/**
	 * <p>
	 * Gets the current <code>XQItem</code>.
	 * </p>
	 * 
	 * @return The current <code>XQItem</code> of the <code>XQSequence</code>.
	 * @throws XQException
	 */
	public XQItem getItem() throws XQException 
	{
		return getItem(false);
	}

	private XQItem getItem(boolean detached) throws XQException 
	{
		try {
			doOnItemChecks();
			getHelper(null); // Ask for any kind of item.

			// If sequence is scrollable, then buffer the item.
			
			Pair holder = OXQCUtils.store (
					this.scrollable? 
							new ConstantIterator(this.itemList.get (this.currPosn - 1)): 
							this.currItem, 
					detached? null: this.pageManager, 
					true);
			
			// Holder may be a memory or disk buffer, depending on whether it is pagemanaged.
			Token currToken = ((TokenBuffer)holder.first()).get(0);

			if (detached)
				return new OXQCItem (currToken, this.staticContextXDBC);


			// Page-managed storage returns a resource that is closed together with this sequence.
			// This applies only to attached items; detached ones have returned already.
			if (holder.second() != null) {
				closer.registerResource((CloseableResource)holder.second());
			}
			return createItem(currToken);

		} catch (XQueryException e) {

			throw OXQCUtils.createXQQueryException(e);
		}
	}
	

	protected XQItem createItem (Token currToken)
	{
		return new OXQCItem(currToken, this, this.staticContextXDBC);
	}

	/**
	 * {@inheritDoc}
	 */
	public XMLStreamReader getSequenceAsStream() throws XQException {

		doOpenCheck();

		if (afterLast)
			throw OXQCUtils.createXQException("XQJ-0746");

		try {
			// NOTE: we need an XQException to be returned if this is
			// already at an item and got it. So do NOT do 'itemFetched =
			// true'.
			checkAndSetItemFetched(false);

			SequenceNormalizer normalizer = new SequenceNormalizer(getSeqIter());
			normalizer.setTokenFactory(BasicTokenFactory.INSTANCE);
			TokenStreamReader stream = new TokenStreamReader(normalizer);

			return stream;
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		} catch (Exception e) {
			throw OXQCUtils.createXQException("XQJ-0749", e);
		}
	}

	public String getSequenceAsString(Properties props) throws XQException {
		doOpenCheck();

		if (afterLast)
			throw OXQCUtils.createXQException("XQJ-0746");

		try {
			// NOTE: we need an XQException to be returned if this is
			// already at an item and got it. So do NOT do 'itemFetched =
			// true'.
			checkAndSetItemFetched(false);

			Serializer serializer = new Serializer(props);

			return serializer.serialize(getSeqIter());
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		} catch (Exception e) {
			throw OXQCUtils.createXQException("XQJ-0749", e);
		}
	}

	InputStream getSequenceAsInputStream(Properties props) throws XQException {
		doOpenCheck();

		if (afterLast)
			throw OXQCUtils.createXQException("XQJ-0746");

		try {
			// NOTE: we need an XQException to be returned if this is
			// already at an item and got it. So do NOT do 'itemFetched =
			// true'.
			checkAndSetItemFetched(false);

			Serializer serializer = new Serializer(props);

			return serializer.getInputStream(getSeqIter());
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		} catch (Exception e) {
			throw OXQCUtils.createXQException("XQJ-0749", e);
		}
	}

	public boolean isAfterLast() throws XQException {
		doScrollableChecks();
		return afterLast;
	}

	public boolean isBeforeFirst() throws XQException {
		doScrollableChecks();
		// Probing with next() may pull one more item from the underlying iterator and stage it
		// into itemList; previous() then returns to position 0. On an empty sequence next()
		// returns false without moving, and the result is false.
		return isBeforeFirstInternal() && next() && (previous() || true);
	}
	
	boolean isBeforeFirstInternal ()
	{
		return currPosn == 0;
	}

	public boolean isFirst() throws XQException {
		doScrollableChecks();
		return this.currPosn == 1 && this.currItem != null;
	}

	public boolean isLast() throws XQException {
		doScrollableChecks();
		if (this.currItem == null)
			return false;
		
		// Probing one ahead stages the next item if there is one. previous() then restores the
		// position, including when next() moved to after last.
		boolean ret = !next();
		previous();
		
		return ret;
	}

	public boolean last() throws XQException {
		doScrollableChecks();
		if (!this.afterLast) {
			while (next()) ;
		}

		// If the loop left the sequence after last, one step back lands on the last item. On an
		// empty sequence currPosn stays 0, so previous() does nothing and currItem stays null.
		previous();

		return this.currItem != null;
	}

	public boolean next() throws XQException {
		doOpenCheck();
		
		// A sequence whose iterator failed cannot be advanced further.
		if (seqIterState == SEQ_ITER_ERROR) {
			throw OXQCUtils.createXQException("XQJ-0787");
		}
		
		try {
			
			return nextInternal();
		} catch (XQueryException e) {
			
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	/**
	 * Moves to the next item without the checks done by next().
	 * 
	 * NOTE: if the underlying sequence iterator is already closed, calls to
	 * this method will have no effect.
	 * 
	 */
	protected boolean nextInternal() throws XQueryException {
		if (this.afterLast)
			return false;

		/*
		 * First see if we have a scrollable sequence.
		 */
		if (this.itemList != null && this.currPosn < this.itemList.size()) {
			currToken = this.itemList.get(this.currPosn);
			this.currItem = new ConstantIterator(currToken);
			this.currPosn++;
			this.currItemOpen = false;

			return true;
		} else if (!this.scrollable && this.currItem != null) {
			/*
			 * If the sequence is not scrollable, close off the previous item if
			 * it has not completed.
			 */
			ItemIterator item = (ItemIterator) this.currItem;
			// A forward-only item shares seqIter through itemIter. Any tokens of the old item the
			// caller did not read must be drained, or the next peekNext() would land inside the
			// old item instead of on the next item's start.
			if (!item.isExhausted()) {
				// exhaust() needs an open iterator; if the caller already opened it (stream or
				// input stream access), opening it again is skipped.
				if (!this.currItemOpen) {
					item.open();
				}
				item.exhaust();
				item.close();
			}
		}

		if (this.seqIter != null) {
			ensureOpen();

			try {
				if (this.seqIter.hasNext()) {
					// At this point we do not next() the seqIter since we just
					// want to get the reference to the current
					// item. This will be materialized only as we navigate
					// later to it.

					currToken = this.seqIter.peekNext();
					// peekNext() does not consume the token, so the bound item iterator still
					// starts at the item's first token when it is opened later.
					this.itemIter.bind(this.seqIter);
					this.currItem = this.itemIter;
					this.currPosn++;
					
					this.currItemOpen = false;

					// In scrollable mode the item is copied out at once into itemList, so seqIter
					// advances past it now and later scrolling replays from the buffer.
					if (this.scrollable) {
						Token currToken = materializeScrollableItem (this.currItem);
						this.currItem = new ConstantIterator (currToken);
						this.currToken = currToken;
					}
					else
						this.itemFetched = false;
						

					return true;
				}
			} catch (XQueryException ex) {
				this.seqIterState = SEQ_ITER_ERROR;
				throw ex;
			}
		}

		// A scrollable sequence with no items has no position after last; the cursor stays put.
		if (this.scrollable && this.currPosn == 0)
			return false;

		this.currToken = null;
		// Moving past the end still increments currPosn, so after n items the position is n+1.
		// previous() and first() rely on this extra step to land back on item n.
		this.currPosn++;
		this.itemFetched = false;
		// itemIter is dropped once the end is reached. Any later reuse in this method is guarded
		// by afterLast returning early above.
		this.itemIter = null;
		this.currItem = null;
		this.currItemOpen = false;
		this.afterLast = true;

		return false;
	}

	private Token materializeScrollableItem (TokenIterator iter)
		throws XQueryException, XQuerySystemException
	{
		// The item's tokens are copied into a buffer; with a page manager the buffer may live on
		// disk and must be released when the sequence closes.
		Pair holder = OXQCUtils.store (
				iter, 
				this.pageManager, 
				false);

		// Holder may be a memory or disk buffer, depending on whether it is pagemanaged.
		if (holder.second() != null) {
			closer.registerResource((CloseableResource)holder.second());
		}
		
		Token currToken = ((TokenBuffer)holder.first()).get(0);

		this.itemList.add(currToken);
		
		return currToken;
	}


	public boolean previous() throws XQException {
		doScrollableChecks();

		// currPosn 0 is before first; it never goes negative.
		if (currPosn == 0)
			return false;
		else 
			currPosn--;
		
		if (this.afterLast)
			this.afterLast = false;

		if (this.currPosn > 0) {
			// Backward moves are served only from itemList, which holds every item up to the
			// furthest position reached. So previous() works only on scrollable sequences, as
			// doScrollableChecks enforces.
			this.currToken = this.itemList.get(this.currPosn - 1);
			this.currItem = new ConstantIterator(this.currToken);
			currItemOpen = false;

			return true;
		}

		this.currItem = null;
		return false;
	}

	public boolean relative(int rows) throws XQException {
		doScrollableChecks();
		
		if (rows > 0) {
			while (rows-- > 0 && next());
		} else if (rows < 0) {
			while (rows++ < 0 && previous());
		}
		
		// True only when resting on an item: position 0 is before first and afterLast means past
		// the end.
		return this.currPosn != 0 && !this.afterLast;
	}

	public int count() throws XQException {
		doScrollableChecks();
		
		// Staging every remaining item gives the count, but it fills itemList with the whole rest
		// of the sequence. currPosn and currItem are left unchanged.
		if (this.seqIter != null) {
			try {
				ensureOpen();
				while (this.seqIter.hasNext()) {
					// A fresh ItemIterator is used so the shared itemIter bound to the current
					// item is not rebound.
					ItemIterator iter = new ItemIterator();
					iter.bind(this.seqIter);
					materializeScrollableItem (iter);
				}
			} catch (XQueryException ex) {
				this.seqIterState = SEQ_ITER_ERROR;
				throw OXQCUtils.createXQQueryException(ex);
			}
		}
		return this.itemList.size();
	}


	protected void ensureOpen() throws XQueryException {

		// Opening happens at most once. Lazy opening lets getSeqIter() still hand the unopened raw
		// iterator to a caller of a fresh forward-only sequence.
		if (this.seqIter == null || this.seqIterState != SEQ_ITER_INIT)
			return;

		try {
			this.seqIter.open();
			this.seqIterState = SEQ_ITER_OPEN;
		} catch (XQueryException e) {
			// The error state makes every later navigation and item access throw XQJ-0787 instead
			// of reading a broken iterator.
			this.seqIterState = SEQ_ITER_ERROR;
			throw e;
		}
	}

	public int getPosition() throws XQException {
		doScrollableChecks();

		return this.currPosn;
	}

	public void writeSequence(OutputStream os, Properties props)
			throws XQException {

		if (os == null)
			throw OXQCUtils.createXQException("XQJ-0655");

		writeSequence(null,os,props);
	}

	public void writeSequence(Writer w, Properties props) throws XQException {

		if (w == null)
			throw OXQCUtils.createXQException("XQJ-0656");
		
		writeSequence(w,null,props);
	}	
	

	private void writeSequence(Writer w, OutputStream os, Properties props)
			throws XQException {

		doOpenCheck();

		if (afterLast)
			throw OXQCUtils.createXQException("XQJ-0746");

		try {
			// NOTE: we need an XQException to be returned if this is
			// already at an item and got it. So do NOT do 'itemFetched =
			// true'. For scrollable sequences though this does not matter.
			checkAndSetItemFetched(false);

			Serializer serializer = new Serializer(props);
			if (w != null)
				serializer.serialize(getSeqIter(), w);
			else 
				serializer.serialize(getSeqIter(), os);
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		} catch (Exception e) {
			throw OXQCUtils.createXQException("XQJ-0749", e);
		}
	}

	public void writeSequenceToSAX(ContentHandler handler) throws XQException {

		if (handler == null)
			throw OXQCUtils.createXQException("XQJ-0654");
		try {
			XMLStreamReader streamReader = getSequenceAsStream();

			OXQCUtils.convertStAXToSAX(streamReader, handler);
		} catch (Exception e) {
			throw OXQCUtils.createXQException("XQJ-0709", e);
		}
	}

	private void writeSequenceToDOM(DOMResult res) throws XQException {
		if (res == null)
			throw OXQCUtils.createXQException("XQJ-0654");

		doOpenCheck();

		if (afterLast)
			throw OXQCUtils.createXQException("XQJ-0746");

		try {
			// NOTE: we need an XQException to be returned if this is
			// already at an item and got it. So do NOT do 'itemFetched =
			// true'.
			checkAndSetItemFetched(false);

			SequenceNormalizer normalizer = new SequenceNormalizer(getSeqIter());
			normalizer.setTokenFactory(BasicTokenFactory.INSTANCE);
			
			
			Node root = res.getNode();
			Node nextSibling = res.getNextSibling();
			Node result = convertDom (normalizer);
			// Only the children of the converted document node are imported, each placed before
			// nextSibling in order. Without a target node the whole document becomes the result.
			if (root != null && nextSibling != null) {
				// DON'T append as document: append just the one level below the document
				for (Node child = result.getFirstChild(); child != null; child = child.getNextSibling()) {
					root.insertBefore(root.getOwnerDocument()
							.importNode(child, true), nextSibling);
				}
			} else if (root != null) {
				// DON'T append as document: append just the one level below the document
				for (Node child = result.getFirstChild(); child != null; child = child.getNextSibling()) {
					root.appendChild(root.getOwnerDocument().importNode(child,
							true));
				}
			} else { 
				res.setNode(result);
			}

		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		} catch (Exception e) {
			throw OXQCUtils.createXQException("XQJ-0749", e);
		}
	}

	public void writeSequenceToResult(Result result) throws XQException {

		if (result == null)
			throw OXQCUtils.createXQException("XQJ-0654");

		if (result instanceof StreamResult) {
			StreamResult sr = (StreamResult) result;
			// A StreamResult holding only an OutputStream passes a null Writer, and the shared
			// writer then picks the stream.
			writeSequence(sr.getWriter(),sr.getOutputStream(),null);
		} else if (result instanceof SAXResult)
			writeSequenceToSAX(((SAXResult) result).getHandler());
		else if (result instanceof DOMResult) {
			writeSequenceToDOM((DOMResult) result);
		}
	}

	/**
	 * <p>
	 * Gets the value of the current <code>XQItem</code> as a boolean value.
	 * </p>
	 * 
	 * @return boolean the current item as a boolean value
	 * @throws XQException
	 *             ( 1 ) The current item is not an
	 *             <code>xs:boolean</code> item. ( 2 ) The current item cannot
	 *             be cast to the requested type. ( 3 ) The current item has
	 *             already been accessed.
	 */
	public boolean getBoolean() throws XQException {
		
		try {
			doOnItemChecks();
			getHelper (XQueryType.BOOLEAN);

			return ((BooleanToken) this.currToken).getBooleanValue();
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	/**
	 * <p>
	 * Gets the value of the current <code>XQItem</code> as a byte value.
	 * </p>
	 * 
	 * @return byte the current item as a byte
	 * @throws XQException
	 *             ( 1 ) current item is not an <code>xs:decimal</code> item. ( 2
	 *             ) current item cannot be cast to the requested type. ( 3 )
	 *             current item has already been accessed.
	 */
	public byte getByte() throws XQException {
		try {
			doOnItemChecks();
			getHelper (XQueryType.DECIMAL);

			final Token currToken = this.currToken;
			switch (currToken.getKind()) {
			case Token.Kind.DECIMAL: // decimal
				BigDecimal number = ((DecimalToken) currToken).getDecimalValue();
				try {
					// The exact conversion rejects fractions and out-of-range values. For example,
					// 127 fits a byte, while 128 or 1.5 raise XQJ-0635.
					return number.byteValueExact();
				} catch (Exception e) {
					throw OXQCUtils.createXQException("XQJ-0635", e);
				}

			case Token.Kind.INTEGER: // integer
				// Integer tokens are range-checked against the byte range before the narrowing
				// cast, so the cast cannot wrap.
				return (byte) OXQCUtils.getRangeCheckedLong(currToken, OXQCUtils.Type.BYTE, "XQJ-0635");

			default:
				throw OXQCUtils.createXQException("XQJ-0612");
			}
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	/**
	 * <p>
	 * Gets the value of the current <code>XQItem</code> as a <code>float</code>
	 * value.
	 * </p>
	 * 
	 * @return float the current item as a float value
	 * @throws XQException
	 *             ( 1 ) current item is not an <code>xs:float</code> item. ( 2 )
	 *             current item cannot be cast to the requested type. ( 3 )
	 *             current item has already been accessed.
	 */
	public float getFloat() throws XQException {
		try {
			doOnItemChecks();
			getHelper (XQueryType.FLOAT);

			return ((FloatToken) this.currToken).getFloatValue();
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	/**
	 * <p>
	 * Gets the value of the current <code>XQItem</code> as a short value.
	 * </p>
	 * 
	 * @return short the current item as a short value
	 * @throws XQException
	 *             ( 1 ) current item is not an <code>xs:decimal</code> item.
	 *             (2) current item cannot be cast to the requested type. (3)
	 *             current item has already been accessed.
	 */
	public short getShort() throws XQException {
		try {
			doOnItemChecks();
			getHelper (XQueryType.DECIMAL);

			final Token currToken = this.currToken;
			switch (currToken.getKind()) {
			case Token.Kind.DECIMAL: // decimal
				BigDecimal number = ((DecimalToken) currToken).getDecimalValue();
				try {
					return number.shortValueExact();
				} catch (Exception e) {
					throw OXQCUtils.createXQException("XQJ-0636", e);
				}

			case Token.Kind.INTEGER: // integer
				return (short) OXQCUtils.getRangeCheckedLong(currToken, OXQCUtils.Type.SHORT, "XQJ-0636");

			default:
				throw OXQCUtils.createXQException("XQJ-0612");
			}
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	/**
	 * <p>
	 * Gets the value of the current <code>XQItem</code> as a double value.
	 * </p>
	 * 
	 * @return double the current item as a double value
	 * @throws XQException
	 *             ( 1 ) current item is not an <code>xs:double</code> item. ( 2
	 *             ) current item cannot be cast to the requested type. ( 3 )
	 *             current item has already been accessed.
	 */
	public double getDouble() throws XQException {
		try {
			doOnItemChecks();
			getHelper (XQueryType.DOUBLE);

			return ((DoubleToken) this.currToken).getDoubleValue();
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	/**
	 * <p>
	 * Gets the value of the current <code>XQItem</code> as a int value.
	 * </p>
	 * 
	 * @return int the current item as an int value
	 * @throws XQException
	 *             ( 1 ) current item is not an <code>xs:decimal</code> item. ( 2
	 *             ) current item cannot be cast to the requested type. ( 3 )
	 *             current item has already been accessed.
	 */
	public int getInt() throws XQException {
		try {
			doOnItemChecks();
			getHelper (XQueryType.DECIMAL);

			final Token currToken = this.currToken;
			switch (currToken.getKind()) {
			case Token.Kind.DECIMAL: // decimal
				BigDecimal number = ((DecimalToken) currToken).getDecimalValue();
				try {
					return number.intValueExact();
				} catch (Exception e) {
					throw OXQCUtils.createXQException("XQJ-0637");
				}

			case Token.Kind.INTEGER: // integer
				return (int) OXQCUtils.getRangeCheckedLong(currToken, OXQCUtils.Type.INT, "XQJ-0637");

			default:
				throw OXQCUtils.createXQException("XQJ-0612");
			}
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	/**
	 * This private method is reached only from getObject, after that method's item checks. It only
	 * marks the item read.
	 */
	private BigInteger getBigInteger() throws XQException {
		try {
			checkAndSetItemFetched(true);
			final Token currToken = this.currToken;
			switch (currToken.getKind()) {
			case Token.Kind.DECIMAL: // decimal
				BigDecimal number = ((DecimalToken) currToken).getDecimalValue();
				try {
					return number.toBigIntegerExact();
				} catch (Exception e) {
					throw OXQCUtils.createXQException("XQJ-0639");
				}

			case Token.Kind.INTEGER: // integer
				return ((IntegerToken) currToken).getIntegerValue();

			default:
				throw OXQCUtils.createXQException("XQJ-0612");
			}
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	private BigDecimal getBigDecimal() throws XQException {
		try {
			checkAndSetItemFetched(true);
			final Token currToken = this.currToken;
			if (currToken.getKind() == Token.Kind.DECIMAL) {
				return ((DecimalToken) currToken).getDecimalValue();
			}

			throw OXQCUtils.createXQException("XQJ-0612");

		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	/**
	 * <p>
	 * Gets the XQJ item type of the current <code>XQItem</code>. The item need
	 * not be an atomic item.
	 * </p>
	 * 
	 * @return The <code>XQItemType</code> of the current <code>XQItem</code> of
	 *         the <code>XQSequence</code>.
	 * @throws XQException
	 */
	public XQItemType getItemType() throws XQException
	{
		doOnItemChecks();
		try {
			// Type inspection is refused once the forward-only item has been consumed, since its
			// tokens may already be drained.
			if (!scrollable && itemFetched) {
				throw OXQCUtils.createXQException("XQJ-0776");

			}    

			return 
					new OXQCXQueryItemType (
							OXQCUtils.getItemType (
									this.currToken, 
									this.staticContextXDBC.getTokenTypeMapper(),
									this.staticContextXDBC.getTypeManager(),
									this.staticContextXDBC),
									this.staticContextXDBC);
		} catch (XQueryException e) {    
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	/**
	 * <p>
	 * Gets the value of the current <code>XQItem</code> as a long value.
	 * </p>
	 * 
	 * @return long the current item as a long value
	 * @throws XQException
	 *             ( 1 ) current item is not an <code>xs:decimal</code> item. ( 2
	 *             ) current item cannot be cast to the requested type. ( 3 )
	 *             current item has already been accessed.
	 */
	public long getLong() throws XQException {
		try {
			doOnItemChecks();
			
			getHelper (XQueryType.DECIMAL);
			final Token currToken = this.currToken;
			switch (currToken.getKind()) {
			case Token.Kind.DECIMAL: // decimal
				BigDecimal number = ((DecimalToken) this.currToken).getDecimalValue();
				try {
					return number.longValueExact();
				} catch (Exception e) {
					throw OXQCUtils.createXQException("XQJ-0638", e);
				}

			case Token.Kind.INTEGER: // integer
				return OXQCUtils.getRangeCheckedLong(currToken, OXQCUtils.Type.LONG, "XQJ-0638");

			default:
				throw OXQCUtils.createXQException("XQJ-0612");
			}
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	/**
	 * <p>
	 * Gets the <code>String</code> value of the <code>AnyAtomic</code> value of
	 * the current <code>XQItem</code>.
	 * </p>
	 * 
	 * @return String
	 * @throws XQException
	 *             <ul>
	 *             <li>current item is not an atomic type</li>
	 *             <li>current item has already been accessed</li>
	 *             </ul>
	 */
	public String getAtomicValue() throws XQException {
		try {
			doOnItemChecks();
			getHelper (XQueryType.ANYATOMICTYPE);

			return ((AtomicToken) this.currToken).serialize();
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	String getUntypedAtomicValue() throws XQException {
		try {
			doOnItemChecks();
			getHelper (XQueryType.UNTYPEDATOMIC);

			return ((UntypedAtomicToken) this.currToken).getStringValue();
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	Duration getDurationValue() throws XQException {
		try {
			doOnItemChecks();
			getHelper (XQueryType.DURATION);

			return Convert.toDuration(
					((DurationToken) this.currToken).getDurationValue(),
					OXQCUtils.createDatatypeFactory());
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	XMLGregorianCalendar getDateValue() throws XQException {
		try {
			doOnItemChecks();
			getHelper (XQueryType.DATE);

			return OXQCUtils.getXMLGregorianCalendar ((DateToken) this.currToken);
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	XMLGregorianCalendar getDateTimeValue() throws XQException {
		try {
			doOnItemChecks();
			getHelper (XQueryType.DATETIME);

			return Convert.toXMLGregorianCalendar(
					((DateTimeToken) this.currToken).getDateTimeValue(),
					OXQCUtils.createDatatypeFactory());
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	XMLGregorianCalendar getTimeValue() throws XQException {
		try {
			doOnItemChecks();
			getHelper (XQueryType.TIME);

			return OXQCUtils.getXMLGregorianCalendar ((TimeToken) this.currToken);
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	XMLGregorianCalendar getGDayValue() throws XQException {
		try {

			doOnItemChecks();
			getHelper (XQueryType.GDAY);

			return OXQCUtils.getXMLGregorianCalendar ((DayToken)  this.currToken);
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	XMLGregorianCalendar getGMonthValue() throws XQException {
		try {
			doOnItemChecks();
			getHelper (XQueryType.GMONTH);

			return OXQCUtils.getXMLGregorianCalendar ((MonthToken)  this.currToken);
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	XMLGregorianCalendar getGMonthDayValue() throws XQException {
		try {
			doOnItemChecks();
			getHelper (XQueryType.GMONTHDAY);

			return OXQCUtils.getXMLGregorianCalendar ((MonthDayToken)  this.currToken);
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	XMLGregorianCalendar getGYearMonthValue() throws XQException {
		try {
			doOnItemChecks();
			getHelper (XQueryType.GYEARMONTH);

			return OXQCUtils.getXMLGregorianCalendar ((YearMonthToken)  this.currToken);
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	XMLGregorianCalendar getGYearValue() throws XQException {
		try {
			doOnItemChecks();
			getHelper (XQueryType.GYEAR);

			return OXQCUtils.getXMLGregorianCalendar ((YearToken)  this.currToken);
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	byte[] getBase64BinaryValue() throws XQException {
		try {
			doOnItemChecks();
			getHelper (XQueryType.BASE64BINARY);

			return (byte[]) ((Base64Token) this.currToken).getBase64Value()
					.clone();
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	byte[] getHexBinaryValue() throws XQException {
		try {
			doOnItemChecks();
			getHelper (XQueryType.HEXBINARY);

			return (byte[]) ((HexBinaryToken) this.currToken).getHexBinaryValue()
					.clone();
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	QName getQNameValue() throws XQException {
		try {
			doOnItemChecks();
			getHelper (XQueryType.QNAME);

			return ((QNameToken) this.currToken).asQName();
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		}
	}

	
	private	Node convertDom (TokenIterator iter) throws XQueryException
	{
		// Created on first use and reused for every later DOM conversion on this sequence.
		if (this.domConverter == null) {
			this.domConverter = new TokensToDom(this.staticContextXDBC, staticContextXDBC.getDomPassthrough());
		}

		return this.domConverter.convertClosedItem(iter);
	}

	/**
	 * <p>
	 * Gets the value of the current <code>XQItem</code> as a
	 * org.w3c.dom.Node value.
	 * </p>
	 * 
	 * @return Node
	 * @throws XQException
	 *             <ul>
	 *             <li>current item is not a node
	 *             <li>current item has already been accessed.
	 *             </ul>
	 */
	public Node getNode() throws XQException {
		
		doOnItemChecks();
		
		getHelper (null);
		if (!Token.Kind.isNode (currToken)) {
			throw OXQCUtils.createXQException("XQJ-0747");
		}
		
		try {
			return convertDom (this.currItem);
		} catch (XQueryException ex) {
			throw OXQCUtils.createXQQueryException(ex);
		}
	}

	/**
	 * Gets the current item as an XMLBeans object, using the given options.
	 */
	public XmlObject getXmlObject (XmlOptions options) throws XQException 
	{
		doOnItemChecks();

		try {
			getHelper(null);
			XmlBeansUtil util = XmlBeansUtil.getInstance();
			Object result = util.createXmlObjects(this.currItem, options);

			// Only the first object is returned, because a single item is converted.
			return (XmlObject) ((Object[])result)[0];
		} catch (XQueryException ex) {
			throw OXQCUtils.createXQQueryException(ex);
		}			
	}

	public XmlObject getXmlObject() throws XQException 
	{
		return getXmlObject(null);
	}
	
	/**
	 * <p>
	 * Get the base URI from the <code>XQItem</code>. If there is no URI
	 * associated with a document represented by this
	 * <code>XQItem</code>, null is returned.
	 * </p>
	 * 
	 * @return The base URI of the <code>XQItem</code> as a
	 *         java.net.URI.
	 * @throws XQException
	 */
	public URI getNodeUri() throws XQException
	{
		doOnItemChecks();
		if (!scrollable && itemFetched) {
			throw OXQCUtils.createXQException("XQJ-0776");
		}    

		return OXQCUtils.getNodeUri (
							this.currToken);
	}

	private QName getNodeName() throws XQException 
	{
		doOnItemChecks();
		if (!scrollable && itemFetched) {
			throw OXQCUtils.createXQException("XQJ-0776");
		}    

		return OXQCUtils.getNodeName (this.currToken);
	}	
	
	private String getAttributeValue () throws XQException
	{
		doOnItemChecks();
		if (!scrollable && itemFetched) {
			throw OXQCUtils.createXQException("XQJ-0776");
		}    
		
		// 20481: attribute
		if (Token.Kind.getEffectiveKind(this.currToken) != Token.Kind.BEGIN_ATTRIBUTE) {
			return null;
		}
		
		TokenIterator iter = this.currItem;
		// 4101: full node token, read the attribute from its source
		if (this.currToken.getKind() == Token.Kind.FULL_NODE) {
			final FullNodeToken attrToken = (FullNodeToken) this.currToken;
			iter = attrToken.getSource (false);
		}

		// The first token is the attribute node itself; the string value is read from the tokens
		// after it.
		iter.open();
		iter.next();

		String val = StringValue.Attribute.getStringValue(iter);
		iter.close();
		return val;
	}

	private String getTextValue () throws XQException
	{
		doOnItemChecks();
		if (!scrollable && itemFetched) {
			throw OXQCUtils.createXQException("XQJ-0776");
		}    

		// 4100: text
		if (this.currToken.getKind() != Token.Kind.TEXT)
			return null;
		return ((TextToken)this.currToken).toString();
	}

	private int getItemKind() throws XQException
	{
		doOnItemChecks();
		if (!scrollable && itemFetched) {
			throw OXQCUtils.createXQException("XQJ-0776");
		}    

		int ret = OXQCUtils.getItemKind(this.currToken);
		
		// When the token alone gives no item kind, the kind comes from the full item type lookup.
		if (ret == 0)
			ret = getItemType().getItemKind();
		
		return ret;
	}

	/**
	 * <p>
	 * Gets the value of the current <code>XQItem</code> as a Java object. The
	 * conversion from XDM to the Java type is determined by the type of this
	 * <code>XQItem</code>.
	 * </p>
	 * 
	 * @return an Object. Node items are returned as DOM nodes; atomic items
	 *         are returned as the Java type for the most specific type of
	 *         the item.
	 * @throws XQException
	 *             <ul>
	 *             <li>current item has already been accessed.
	 *             </ul>
	 */
	public Object getObject() throws XQException 
	{
		doOnItemChecks();
		// Only checks the item is unread. The getter called below marks it read through getHelper.
		checkAndSetItemFetched(false);

		Token currToken = this.currToken;
		// These effective kinds are treated as node kinds and returned as DOM nodes. All other
		// kinds are mapped by their XQuery type.
		final short effKind = Token.Kind.getEffectiveKind(currToken);

		// Node kinds are returned as DOM nodes.
		switch (effKind) {
		case Token.Kind.BEGIN_DOCUMENT:
		case Token.Kind.BEGIN_ELEMENT:
		case Token.Kind.BEGIN_ATTRIBUTE:
		case Token.Kind.COMMENT:
		case Token.Kind.NAMESPACE:
		case Token.Kind.PI:
		case Token.Kind.TEXT:
			return getNode();
		}


		XQueryType xqType = this.staticContextXDBC.getTokenTypeMapper().getXQueryType(currToken);

		// The order matters: narrower types are tested before their supertypes. For example,
		// xs:byte must match BYTE before INT or INTEGER, and the unsigned types come before
		// NONNEGATIVEINTEGER.
		if (xqType.isSubtypeOf(XQueryType.BOOLEAN)) {
			return getBoolean();
		} else if (xqType.isSubtypeOf(XQueryType.BYTE)) {
			return getByte();
		} else if (xqType.isSubtypeOf(XQueryType.SHORT)) {
			return getShort();
		} else if (xqType.isSubtypeOf(XQueryType.INT)) {
			return getInt();
		} else if (xqType.isSubtypeOf(XQueryType.LONG)) {
			return getLong();
		} else if (xqType.isSubtypeOf(XQueryType.NEGATIVEINTEGER)) {
			return getBigInteger();
		} else if (xqType.isSubtypeOf(XQueryType.NONPOSITIVEINTEGER)) {
			return getBigInteger();
		} else if (xqType.isSubtypeOf(XQueryType.POSITIVEINTEGER)) {
			return getBigInteger();
		} else if (xqType.isSubtypeOf(XQueryType.UNSIGNEDBYTE)) {
			return getShort();
		} else if (xqType.isSubtypeOf(XQueryType.UNSIGNEDSHORT)) {
			return getInt();
		} else if (xqType.isSubtypeOf(XQueryType.UNSIGNEDINT)) {
			return getLong();
		} else if (xqType.isSubtypeOf(XQueryType.UNSIGNEDLONG)) {
			return getBigInteger();
		} else if (xqType.isSubtypeOf(XQueryType.NONNEGATIVEINTEGER)) {
			return getBigInteger();
		} else if (xqType.isSubtypeOf(XQueryType.INTEGER)) {
			return getBigInteger();
		} else if (xqType.isSubtypeOf(XQueryType.DECIMAL)) {
			return getBigDecimal();
		} else if (xqType.isSubtypeOf(XQueryType.ENTITY)) {
			return getAtomicValue();
		} else if (xqType.isSubtypeOf(XQueryType.IDREF)) {
			return getAtomicValue();
		} else if (xqType.isSubtypeOf(XQueryType.ID)) {
			return getAtomicValue();
		} else if (xqType.isSubtypeOf(XQueryType.NCNAME)) {
			return getAtomicValue();
		} else if (xqType.isSubtypeOf(XQueryType.NAME)) {
			return getAtomicValue();
		} else if (xqType.isSubtypeOf(XQueryType.NMTOKEN)) {
			return getAtomicValue();
		} else if (xqType.isSubtypeOf(XQueryType.LANGUAGE)) {
			return getAtomicValue();
		} else if (xqType.isSubtypeOf(XQueryType.FLOAT)) {
			return getFloat();
		} else if (xqType.isSubtypeOf(XQueryType.DOUBLE)) {
			return getDouble();
		} else if (xqType.isSubtypeOf(XQueryType.TOKEN)) {
			return getAtomicValue();
		} else if (xqType.isSubtypeOf(XQueryType.NORMALIZEDSTRING)) {
			return getAtomicValue();
		} else if (xqType.isSubtypeOf(XQueryType.STRING)) {
			return getAtomicValue();
		} else if (xqType.isSubtypeOf(XQueryType.DATE)) {
			return getDateValue();
		} else if (xqType.isSubtypeOf(XQueryType.DATETIME)) {
			return getDateTimeValue();
		} else if (xqType.isSubtypeOf(XQueryType.TIME)) {
			return getTimeValue();
		} else if (xqType.isSubtypeOf(XQueryType.GDAY)) {
			return getGDayValue();
		} else if (xqType.isSubtypeOf(XQueryType.GMONTH)) {
			return getGMonthValue();
		} else if (xqType.isSubtypeOf(XQueryType.GMONTHDAY)) {
			return getGMonthDayValue();
		} else if (xqType.isSubtypeOf(XQueryType.GYEAR)) {
			return getGYearValue();
		} else if (xqType.isSubtypeOf(XQueryType.GYEARMONTH)) {
			return getGYearMonthValue();
		} else if (xqType.isSubtypeOf(XQueryType.DURATION)) {
			return getDurationValue();
		} else if (xqType.isSubtypeOf(XQueryType.BASE64BINARY)) {
			return getBase64BinaryValue();
		} else if (xqType.isSubtypeOf(XQueryType.HEXBINARY)) {
			return getHexBinaryValue();
		} else if (xqType.isSubtypeOf(XQueryType.QNAME)) {
			return getQNameValue();
		} else if (xqType.isSubtypeOf(XQueryType.ANYURI)) {
			return getAtomicValue();
		} else if (xqType.isSubtypeOf(XQueryType.NOTATION)) {
			return getAtomicValue();
		} else if (xqType.isSubtypeOf(XQueryType.UNTYPEDATOMIC)) {
			return getUntypedAtomicValue();
		}

		throw OXQCUtils.createXQException("XQJ-0700");
	}
	
	/**
	 * <p>
	 * Gets the value of the current <code>XQItem</code> as a string.
	 * </p>
	 * 
	 * @return String
	 * @throws XQException
	 */
	public String getItemAsString(Properties props) throws XQException {

		Serializer ser = new Serializer(props);

		doOnItemChecks();

		try {
			getHelper (null);
			// The serializer opens the item and may fail half-way through it; currItemOpen tells
			// nextInternal() to drain it from there rather than reopen it.
			currItemOpen = true;
			return ser.serialize(this.currItem);
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		} catch (Exception e) {
			throw OXQCUtils.createXQException("XQJ-0748", e);
		}
	}

	InputStream getItemAsInputStream(Properties props) throws XQException {
		Serializer ser = new Serializer(props);

		doOnItemChecks();

		try {
			getHelper (null);
			// The item is opened here and wrapped as unopenable, so the serializer cannot reopen
			// it. currItemOpen tells nextInternal() not to open it again when draining it.
			currItem.open();
			currItemOpen = true;
			return ser.getInputStream(UnopenableTokenIterator.wrap ((currItem)));
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		} catch (Exception e) {
			throw OXQCUtils.createXQException("XQJ-0748", e);
		}
	}

	/**
	 * <p>
	 * Gets the value of the current <code>XQItem</code> as an
	 * <code>XMLStreamReader</code>, a StAX read view of the XDM value.
	 * </p>
	 * 
	 * @return XMLStreamReader
	 * @throws XQException
	 */
	public XMLStreamReader getItemAsStream() throws XQException {
		doOnItemChecks();

		try {
			getHelper (null);
			currItem.open();
			currItemOpen = true;

			SequenceNormalizer normalizer = new SequenceNormalizer(
					UnopenableTokenIterator.wrap ((currItem)));
			normalizer.setTokenFactory(BasicTokenFactory.INSTANCE);
			TokenStreamReader stream = new TokenStreamReader(normalizer);
			return stream;

		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		} catch (Exception e) {
			throw OXQCUtils.createXQException("XQJ-0748", e);
		}
	}

	/**
	 * <p>
	 * Tests if the current <code>XQItem</code> is an instance of the
	 * <code>XQItemType</code> passed in.
	 * </p>
	 * <p>
	 * The type of the current item is looked up in the type manager of the
	 * passed in type; if it is not found there, the passed in type is looked
	 * up in the type manager of the current item's type. If neither is found
	 * an exception is thrown.
	 * </p>
	 * 
	 * @param atomicValue
	 *            the XQItemType
	 * @return boolean
	 * @throws XQException
	 */
	public boolean instanceOf(XQItemType atomicValue) throws XQException {

		doOnItemChecks();

		if (atomicValue == null)
			throw OXQCUtils.createXQException("XQJ-0654");

		// Get the XQueryType of the current item.
		XQItemType curItemType = this.getItemType();
		XQueryType curXQueryType = ((OXQCXQueryItemType) curItemType)
				.getXQueryType();

		// 1st see if the current item's XQueryType is in the
		// passed type's static type manager.

		XQueryType xqueryType = CompilerTools.findByForeignType(((OXQCXQueryItemType)atomicValue).getStaticContext().getTypeManager(), curXQueryType);
		
		XQueryType argXQueryType = ((OXQCXQueryItemType) atomicValue).getXQueryType();
		
		if (xqueryType == null) {
			// If not found, then see if the arg type's XQueryType
			// is in the current item type's static type manager context.
			argXQueryType = CompilerTools.findByForeignType(((OXQCXQueryItemType)curItemType).getStaticContext().getTypeManager(), argXQueryType);
			
			if (argXQueryType != null)
			{
				// Try to see if the 2 types match.
				return curXQueryType.isSubtypeOf(argXQueryType);

			} else {
				throw OXQCUtils.createXQException("XQJ-0754");
			}
		} else {
			return xqueryType.isSubtypeOf(argXQueryType);
		}
	}

	/**
	 * <p>
	 * Writes the current <code>XQItem</code> to the passed in
	 * <code>java.io.OutputStream</code>.
	 * </p>
	 * 
	 * @param os
	 *            the Java <code>OutputStream</code> to write the current
	 *            <code>XQItem</code> to.
	 */
	public void writeItem(OutputStream os, Properties props) throws XQException {

		if (os == null)
			throw OXQCUtils.createXQException("XQJ-0655");

		writeItem(null,os,props);
	}


	public void writeItem(Writer w, Properties props) throws XQException {
		if (w == null)
			throw OXQCUtils.createXQException("XQJ-0656");
		
		writeItem(w,null,props);
	}
	
	
	private void writeItem(Writer w, OutputStream os, Properties props) throws XQException {

		doOnItemChecks();

		try {
			getHelper(null);
			Serializer serializer = new Serializer(props);

			if (w != null) 
				serializer.serialize(this.currItem, w);
			else 
				serializer.serialize(this.currItem, os);
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		} catch (Exception e) {
			throw OXQCUtils.createXQException("XQJ-0748", e);
		}
	}

	/**
	 * <p>
	 * Writes the current <code>XQItem</code> to the passed in
	 * <code>javax.xml.transform.Result</code>. Stream, SAX and DOM results
	 * are supported.
	 * </p>
	 * 
	 * @param sr
	 *            the <code>javax.xml.transform.Result</code> to write the xml
	 *            form of the current <code>XQItem</code> to.
	 */
	public void writeItemToResult(Result sr) throws XQException {

		if (sr == null)
			throw OXQCUtils.createXQException("XQJ-0654");

		if (sr instanceof StreamResult) {
			StreamResult result = (StreamResult) sr;
			writeItem(result.getWriter(),result.getOutputStream(),null);
		}	
		else if (sr instanceof SAXResult) {
			writeItemToSAX (((SAXResult) sr).getHandler());             
		}
		else if (sr instanceof DOMResult) {
          writeItemToDOM ((DOMResult)sr);             
        }
	}

	private void writeItemToDOM (DOMResult sr) throws XQException 
	{
		doOnItemChecks();

		try {
			getHelper(null);
			Node root = sr.getNode(); 
			Node nextSibling = sr.getNextSibling();

			SequenceNormalizer normalizer = new SequenceNormalizer(this.currItem);
			normalizer.setTokenFactory(BasicTokenFactory.INSTANCE);
			
			Node result = convertDom (normalizer);

			if (root != null) {
				// DON'T append as document: append just the one level below the document
				for (Node child = result.getFirstChild(); child != null; child = child.getNextSibling()) {

					// Inserting each child before the same nextSibling keeps the children in their
					// original order.
					if (nextSibling != null) {
						root.insertBefore(root.getOwnerDocument()
								.importNode(child, true), nextSibling);
					} else {
						root.appendChild(root.getOwnerDocument().importNode(
								child, true));
					}
				}
			}
			else 
				sr.setNode(result);
		} catch (XQueryException e) {
			throw OXQCUtils.createXQQueryException(e);
		} catch (Exception e) {
			throw OXQCUtils.createXQException("XQJ-0748", e);
		}
	}
	
	/**
	 * <p>
	 * Writes the current <code>XQItem</code> to the passed in SAX Handler. This
	 * is a convenience API. It is equivalent to doing a getItemAsStream() and
	 * writing to a SAXResult.
	 * </p>
	 * 
	 * @param handler
	 *            the handler to write the current item.
	 */

	public void writeItemToSAX(ContentHandler handler) throws XQException {

		if (handler == null)
			throw OXQCUtils.createXQException("XQJ-0654");
		try {
			XMLStreamReader streamReader = getItemAsStream();

			OXQCUtils.convertStAXToSAX(streamReader, handler);
		} catch (Exception e) {
			throw OXQCUtils.createXQException("XQJ-0710", e);
		}
	}

	protected void getHelper(XQueryType type) throws XQException {
		
		// A forward-only sequence allows one read of the current item. This marks it read before
		// the type check, so a failed check still uses up the read.
		checkAndSetItemFetched (true);
		
		if (type != null) {
			XQueryType actual = this.staticContextXDBC.getTokenTypeMapper().getXQueryType(this.currToken);

			if (actual == null || Token.Kind.isNode(this.currToken) || !actual.isSubtypeOf(type)) {
				throw OXQCUtils.createXQException("XQJ-0612");
			}
		}
	}

	void checkAndSetItemFetched (boolean setItemFetched)
		throws XQException
	{
		
		// A non-scrollable sequence allows the current item to be fetched only once.
		if (!this.scrollable) {
			if (this.itemFetched) {
				throw OXQCUtils.createXQException("XQJ-0613");
			}
			if (setItemFetched)
				this.itemFetched = true;
		}
	}


	protected void doOpenCheck() throws XQException {
		
		if (isClosed()) {
			throw OXQCUtils.createXQException("XQJ-0601");
		}
	}

	protected void doOnItemChecks() throws XQException {
		doOpenCheck();

		if (!isOnItem()) {
			throw OXQCUtils.createXQException("XQJ-0611");
		}
		
		if (seqIterState == SEQ_ITER_ERROR) {
			throw OXQCUtils.createXQException("XQJ-0787");
		}

	}

	private void doScrollableChecks() throws XQException {
		
		doOpenCheck();

		if (!isScrollable()) {
			throw OXQCUtils.createXQException("XQJ-0600");
		}

		if (seqIterState == SEQ_ITER_ERROR) {
			throw OXQCUtils.createXQException("XQJ-0787");
		}
	}

	

/*******************************************************************************
 * Inner classes 
 ******************************************************************************/


	/**
	 * Implements TokenIterator to iterate over the rest of the sequence,
	 * starting with the current item and advancing the sequence as needed.
	 * 
	 */
	private class WrapperInputIterator extends GenericIterator {

		private TokenIterator currIter;

		private boolean firstItem;

		/**
		 * Constructor
		 * 
		 */
		WrapperInputIterator() throws XQueryException {
			
			super(null, staticContextXDBC);
			this.currIter = null;
			this.firstItem = true;
		}

		public void open() throws XQueryException {
			
			assertSequenceNotClosed();
			super.open();
		}

		public void close() throws XQueryException {
        	super.close();
		}

		protected Token fetchNext() throws XQueryException {
			
			assertSequenceNotClosed();

			// On the first fetch the sequence may already be positioned on an item the caller has
			// not consumed, so streaming starts from that item rather than from the next one.
			if (this.firstItem && OXQCSequence.this.currItem != null) {
				// The underlying iterator is unopened. Read from the first item
				// iterator.
				this.currIter = OXQCSequence.this.currItem;
				this.currIter.open();
				this.firstItem = false;

				return this.currIter.next();
			}

			// currIter will be non-null if user has opened newly fetched
			// sequence item.
			if (this.currIter != null) {
				if (this.currIter.hasNext()) {
					return this.currIter.next();
				} else {
					this.currIter = null;
				}
			}

			// Each further item is reached through nextInternal(), which moves the sequence's own
			// position as the wrapper streams. After the wrapper is exhausted, the sequence is
			// after last.
			if (OXQCSequence.this.nextInternal()) {
				// The underlying iterator is unopened. Read from the next item
				// iterator.
				this.currIter = OXQCSequence.this.currItem;
				this.currIter.open();
				this.firstItem = false;

				return this.currIter.next();
			}

			return null;
		}

		private void assertSequenceNotClosed() throws XQueryException {
			
			if (OXQCSequence.this.isClosed())
				reportUserError(XQuerySystemException.CLOSED.create());
		}

		public TokenIterator clone(CloningContext context)
				throws CloneNotSupportedException {
			
			throw new CloneNotSupportedException();
		}
	}
	
	protected final boolean hasError()
	{
		return this.seqIterState == SEQ_ITER_ERROR;
	}
	
	@Override
	protected OXQSequenceView createOXQView ()
	{
		return new OXQSequenceView ();
	}
	

	class OXQSequenceView
		extends OXQCCloseable
		implements OXQSequence {

        public OXQCSequence getXQView() {
            return OXQCSequence.this;
        }
		
		// Extension methods

		/**
		 * Extension method. {@inheritDoc}
		 */
		public InputStream getSequenceAsInputStream(Properties props)
				throws XQException {
			return getXQView().getSequenceAsInputStream(props);
		}

		public InputStream getItemAsInputStream(Properties props)
				throws XQException {
			return getXQView().getItemAsInputStream(props);
		}
		
		public QName getNodeName() throws XQException {
			return getXQView().getNodeName();
		}
		
		public XQItem getItem(boolean detached) throws XQException {
			
			return getXQView().getItem(detached);
		}

		@Override
		protected void enlistCloseableImpl(Object resource) throws XQException {
			if (resource == null)
				throw OXQCUtils.createXQException("XQJ-0653");

			getXQView().enlistCloseable(createCloseableResource(resource));
		}

		public String getAttributeValue() throws XQException
		{
			return getXQView().getAttributeValue();
		}
		
		public String getTextValue() throws XQException
		{
			return getXQView().getTextValue();
		}
		
		public int getItemKind() throws XQException
		{
			return getXQView().getItemKind();
		}
	}
}
