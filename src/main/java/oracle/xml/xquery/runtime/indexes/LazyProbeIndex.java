/*
 * Joins a probe sequence against a value index built lazily over a build sequence, returning the
 * index entries that match each probe key. The first fetch with a non-empty probe sequence calls
 * createValueIndex, which buffers every build item, binds the build variables to it, evaluates the
 * build expression and records each resulting key in a ValueIndex. The index is then reused across
 * reopens until it is closed. fetchNext runs a small state machine: INIT builds or checks the
 * index, PROBE finds the next probe key with a match, NEXT streams that match, and DONE ends. A
 * die call stores an error that the build loop reports.
 */
package oracle.xml.xquery.runtime.indexes;

import java.util.HashSet;
import java.util.Set;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.iterators.MaterializedTokenStream;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.querycide.Mortal;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.QuerySynchronization;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class LazyProbeIndex extends GenericIterator implements Mortal
{
  private final static int ST_INIT  = 0;
  private final static int ST_PROBE = 1;
  private final static int ST_NEXT  = 2;
  private final static int ST_DONE  = 3;

  private int m_state; // The internal state as defined by the above symbols

  /**
   * Value index over m_buildseq.
   */
  private ValueIndex m_index;

  /**
   * The current index entry with which to probe the index.
   */
  private TokenIterator m_entry;

  /**
   * The entries encountered during the current probe operation.
   * Helps to ensure unique items in the result.
   */
  private Set<ValueIndex.IndexEntry> m_distinctItems;

  /** in case die() gets called; will be re-reported */
  private XQueryException m_die;

  /**
   * Factory for the value index.
   */
  private ValueIndexFactory m_indexFactory;

  // Build-sequence: the sequence over which the index is built.
  private TokenIterator m_buildseq;

  // Build-expression: the index expression for the buildseq
  private TokenIterator m_buildindexpr;

  // The variable providing the node for the build-index expression.
  private RTVariable[] m_buildvars;

  // Probe-sequence: the sequence over which is to be probed.
  private TokenIterator m_probeseq;


  /**
   * Initialize the lazy probe index iterator.
   */
  public LazyProbeIndex(Context sctx,
      Context dctx,
      TokenIterator buildseq,
      TokenIterator buildindexpr,
      RTVariable[] buildvars,
      TokenIterator probeseq,
      ValueIndexFactory indexFactory)
  {
    super(sctx, dctx);

    m_buildseq      = buildseq;
    m_buildindexpr  = buildindexpr;
    m_buildvars     = buildvars;
    m_probeseq      = probeseq;
    m_indexFactory  = indexFactory;
  }

  @Override
  public TokenIterator clone(CloningContext cloningContext)
  throws CloneNotSupportedException
  {
    // Child iterators and build variables are cloned through the cloning context, while the index
    // factory object is shared with the clone.
    LazyProbeIndex clone = new LazyProbeIndex(
        cloningContext.getContext(),
        m_staticContext,
        cloningContext.getCloneFor(m_buildseq),
        cloningContext.getCloneFor(m_buildindexpr),
        cloningContext.getCloneFor(m_buildvars),
        cloningContext.getCloneFor(m_probeseq),
        m_indexFactory);
    
    clone.setTokenFactory(cloningContext.getCloneFor(m_tokenFactory));
    clone.setFrom(this);
    cloningContext.getContext().getQueryTerminator().register(clone);
    return clone;
  }

  @Override
  public final void open()
      throws XQueryException
  {
    super.open();
    // Only the probe sequence is opened here; the build sequence is opened just while the index is
    // being built.
    m_probeseq.open();
    m_state = ST_INIT;
    // Resetting to INIT makes the next fetch check or build the index again, and clear drops the
    // distinct set and current entry left from the previous run.
    clear();
  }

  private void clear() {
    if (m_distinctItems != null)
      m_distinctItems.clear();
    m_entry = null;
  }

  @Override
  protected final Token fetchNext() throws XQueryException
  {
    switch (m_state) {
      case ST_INIT:
        // An empty probe sequence ends at once without building the index, so the build sequence
        // is never read.
        if (!m_probeseq.hasNext()) {
          m_state = ST_DONE;
          return null;
        }

        // The index is rebuilt only when it does not exist yet or has been closed, for example by
        // the onClose hook below; otherwise a reopen reuses it.
        if (m_index == null || m_index.isClosed()) {
          m_index = new ValueIndex(m_indexFactory, m_context);
          m_entry = null;
          createValueIndex();

          // free the resources associated with the index if m_context gets closed
          m_context.getResourceCloser().registerSynchronization(new QuerySynchronization() {
            public void onClose() throws XQueryException {
              m_index.close();
              m_distinctItems.clear();
            }
          });
        } else if (m_index.isEmpty()) {
          m_state = ST_DONE;
          return null;
        }

        // The distinct set lives for one run and collects the entries already returned, so a build
        // item matched by several probe keys is output once.
        if (m_distinctItems == null)
          m_distinctItems = new HashSet<ValueIndex.IndexEntry>();
        else
          m_distinctItems.clear();
        m_state = ST_PROBE;

      // Reached by falling through from INIT, or again from NEXT through the recursive call.
      case ST_PROBE:
        // so lets query for a new index entry
        TokenIterator probed = null;
        Token probestr;
        // Loop over the possible entries to retrieve an entry that satisfies the predicate.
        while ((probestr = m_probeseq.next()) != null)
        {
          // probeDistinct gets the previous entry iterator and the distinct set; a null result
          // makes the loop try the next probe key.
          probed = m_index.probeDistinct(probestr, m_entry, m_distinctItems);
          if (probed != null)
            break;
        }

        if (probed == null) {
          m_state = ST_DONE;
          return null;
        }
        m_entry = probed;
        m_entry.open();
        m_state = ST_NEXT;

      // Returns the next item of the current match; once that match is used up, it is closed and
      // probing resumes with the next key.
      case ST_NEXT:
        {
          Token nextObject = m_entry.next();
          if (nextObject != null) {
            return nextObject;
          }
        }

        // close the probed resources
        m_entry.close();
        if (!m_probeseq.hasNext()) {
          m_state = ST_DONE;
          return null;
        }

        m_state = ST_PROBE;
        // The recursive call re-enters the switch at PROBE to look for the next probe key with a
        // match.
        return fetchNext();
    }

    // Only DONE gets here, since every other case returns; an unknown state value throws.
    if (m_state == ST_DONE)
      return null;

    throw new IllegalStateException(String.valueOf(m_state));
  }

  // Build the value index over buildseq.
  private final void createValueIndex()
      throws XQueryException
  {
    // Each build item is copied into one shared buffer; the build variables read that item from
    // its start position while the build expression computes its keys, and each key is recorded
    // with that position.
    m_buildseq.open();

    final TokenBuffer buffer    = new TokenBuffer();
    MaterializedTokenStream stream = MaterializedTokenStream.create().init(buffer);

    // The variable iterators are created on the first item and only repositioned afterwards, so
    // each variable stays bound to the same iterator object for the whole build.
    ItemIterator[] buildvarIters = null;

    // Wraps m_buildseq; each pass opens it, copies what it yields into the buffer from startpos
    // on, and re-binds it before the next pass.
    final ItemIterator buildcardIter = new ItemIterator(m_buildseq);

    while (m_buildseq.hasNext())
    {
      // A pending die error is reported before each build item, so a long build stops at the next
      // item.
      died();
      buildcardIter.open();
      // startpos marks where this item begins in the buffer; for example, if the first item adds 3
      // tokens, the second item starts at 3.
      int startpos = buffer.size();
      buffer.addAll(buildcardIter);

      if (buildvarIters == null) {
        buildvarIters = new ItemIterator[m_buildvars.length];
        for (int vi=0; vi < m_buildvars.length; vi++) {
          buildvarIters[vi] = stream.createItemIterator(startpos);
          m_buildvars[vi].bind(buildvarIters[vi]);
        }
      } else {
        final int l = m_buildvars.length;
        for (int vi=0; vi < l; vi++)
          stream.resetItemIterator(buildvarIters[vi], startpos);
      }
      
      m_buildindexpr.open();
      Token v;
      while ((v = m_buildindexpr.next()) != null) {
        // Keys are materialized before they are stored; one build item may yield several keys,
        // each recorded with the same startpos and stream.
        m_index.notify(v.materialize(), startpos, stream);
      }
      m_buildindexpr.close();
      buildcardIter.close();
      buildcardIter.bind(m_buildseq); // so we can re-open
    }
    m_buildseq.close();
  }

  @Override
  public final void close()
      throws XQueryException
  {
    // A probed entry is still open only in NEXT; in every other state it has already been closed
    // or is null.
    if (m_state == ST_NEXT)
      m_entry.close();
    // The index is left open here so a reopen can reuse it; only the context's close hook closes
    // it.
    m_probeseq.close();
    clear();
    super.close();
  }

  @Override
  public void draw(Grapher grapher) {
    super.draw(grapher);
    grapher.attribute(getName(), "kind", m_indexFactory.toString());
    // Shows "to be created" until the first fetch builds the index.
    grapher.attribute(getName(), "index", m_index != null ? m_index.toString() : "to be created");
    for (int i = 0; i < m_buildvars.length; i++)
      grapher.edge(getName(), m_buildvars[i].getName(), "buildvariables", "tomato");

    grapher.edge(getName(), m_buildseq.getName(), "buildsequence", "");
    grapher.edge(getName(), m_buildindexpr.getName(), "buildexpression", "");
    grapher.edge(getName(), m_probeseq.getName(), "probesequence", "");

    ((Drawable)m_buildseq).draw(grapher);
    ((Drawable)m_buildindexpr).draw(grapher);
    ((Drawable)m_probeseq).draw(grapher);
  }


  /**
   * Only records the error; died raises it at the next build item, not while probing.
   */
  public void die(XQueryException x) {
    m_die = x;
  }
  private void died() throws XQueryException {
    if (m_die != null)
      reportUserError(m_die);
  }

}
