/*
 * Represents a sort of the sequence bound to a ForLetVariable, ordered by a list of key
 * expressions. Direction, empty ordering, collation and cluster-only flag are kept in parallel
 * lists, read at the same index as the key. The variable's sequence and the keys are the children
 * that copying, child replacement, type checking and printing walk. codeGenImpl turns them into a
 * runtime iterator. When m_presortedSeparator is N > 0, the first N keys only partition the
 * sequence and a PartialSortIterator is built; otherwise a full SortIterator is built.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.querycide.Mortal;
import oracle.xml.xquery.runtime.sort.PartialSortIterator;
import oracle.xml.xquery.runtime.sort.SortIterator;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class SortExpression extends SecondOrderExpression {
   public static final char ASC = 0;
   public static final char DESC = 1;
   private ForLetVariable m_variable;
   /**
    * Key expressions in priority order; positions below m_presortedSeparator hold the presorted
    * partition keys.
    */
   private List m_sortingExprs;
   /**
    * Boolean per key position, passed to the runtime as its ascending flag; codeGenImpl reads it
    * only for positions at or after m_presortedSeparator.
    */
   private List m_sortOrder;
   /**
    * EmptyOrder per key position; only GREATEST turns on the runtime empty-greatest flag, and any
    * other value turns it off.
    */
   private List m_emptyOrder;
   private List<XQueryCollator> m_collations;
   /**
    * Boolean per key position; each entry read by codeGenImpl must be non-null, since it is
    * unboxed.
    */
   private List m_clusterOnlyFlags;
   /**
    * Number of leading keys treated as presorted; 0 selects a full sort, and the shorter
    * constructors leave it at 0.
    */
   private int m_presortedSeparator;
   private boolean m_stable;

   /**
    * Throws IllegalArgumentException for a null variable or any null key. The lists are stored as
    * given, not copied, so the caller and this expression share them. Their lengths are not
    * checked against the key list here.
    */
   public SortExpression(Context ctx, ForLetVariable var, boolean stable, List sortingExprs, List sortOrder, List emptyOrder, List<XQueryCollator> collations, List clusterOnlyFlags, int presortedSeparator) {
      super(ctx, Expression.SORT);
      if (var != null) {
         Iterator it = sortingExprs.iterator();

         while(it.hasNext()) {
            Object e = it.next();
            if (e == null) {
               throw new IllegalArgumentException();
            }
         }

         this.m_stable = stable;
         this.m_variable = var;
         this.m_sortingExprs = sortingExprs;
         this.m_sortOrder = sortOrder;
         this.m_emptyOrder = emptyOrder;
         this.m_collations = collations;
         this.m_clusterOnlyFlags = clusterOnlyFlags;
         this.m_presortedSeparator = presortedSeparator;
      } else {
         throw new IllegalArgumentException();
      }
   }

   public SortExpression(Context ctx, ForLetVariable var, boolean stable, List sortingExprs, List sortOrder, List emptyOrder, List<XQueryCollator> collations, List clusterOnlyFlags) {
      this(ctx, var, stable, sortingExprs, sortOrder, emptyOrder, collations, clusterOnlyFlags, 0);
   }

   /**
    * Starts with empty lists that callers fill key by key through the add methods; the presorted
    * count stays 0.
    */
   public SortExpression(Context ctx, ForLetVariable var, boolean stable) {
      super(ctx, Expression.SORT);
      if (var == null) {
         throw new IllegalArgumentException();
      } else {
         this.m_stable = stable;
         this.m_variable = var;
         this.m_sortingExprs = new ArrayList();
         this.m_sortOrder = new ArrayList();
         this.m_emptyOrder = new ArrayList();
         this.m_collations = new ArrayList();
         this.m_clusterOnlyFlags = new ArrayList();
      }
   }

   public List getSecondOrderVariables() {
      List ret = new ArrayList();
      ret.add(this.m_variable);
      return ret;
   }

   /**
    * Returns the live key list, so changes through it alter this expression.
    */
   public List getSecondOrderFunctions() {
      return this.m_sortingExprs;
   }

   public boolean getIsStable() {
      return this.m_stable;
   }

   public void addSortingExpression(Expression expr) {
      this.m_sortingExprs.add(expr);
   }

   public void addEmptyClause(EmptyOrder direction) {
      this.m_emptyOrder.add(direction);
   }

   public List getEmptyOrder() {
      return this.m_emptyOrder;
   }

   public void setSequence(Expression sequence) {
      this.m_variable.setSequence(sequence);
   }

   public Expression getSequence() {
      return this.m_variable.getSequence();
   }

   public void addSortingOrder(Boolean sortAsc) {
      this.m_sortOrder.add(sortAsc);
   }

   public ForLetVariable getVariable() {
      return this.m_variable;
   }

   public Expression getSortedSequence() {
      return this.m_variable.getSequence();
   }

   public List getSortingFunctions() {
      return this.m_sortingExprs;
   }

   public List getSortingOrder() {
      return this.m_sortOrder;
   }

   public void setSortingFunction(int i, Expression expr) {
      this.m_sortingExprs.set(i, expr);
   }

   public int getPresortedSeparator() {
      return this.m_presortedSeparator;
   }

   public void setPresortedSeparator(int par) {
      this.m_presortedSeparator = par;
   }

   /**
    * The sequence is copied before this sort's variable is mapped, so only the keys are rebound to
    * the new variable. The mapping is removed afterwards so it cannot leak into copies made later
    * with the same substitution. The order, empty, collation and flag lists are shared with the
    * copy, not duplicated.
    */
   public Expression copyImpl(Substitution mutvars) {
      Expression sequence = this.m_variable.getSequence().copy(mutvars);
      ForLetVariable variable = new ForLetVariable(this.m_ctx, sequence, Variable.SORT);
      mutvars.put(this.m_variable, variable);
      List sortingExprs = new ArrayList();
      Iterator i;
      // The loop update copies each key under the mapping; the body is empty.
      for(i = this.m_sortingExprs.iterator(); i.hasNext(); sortingExprs.add(((Expression)i.next()).copy(mutvars))) {
      }

      mutvars.remove(this.m_variable);
      return new SortExpression(this.m_ctx, variable, this.m_stable, sortingExprs, this.m_sortOrder, this.m_emptyOrder, this.m_collations, this.m_clusterOnlyFlags, this.m_presortedSeparator);
   }

   /**
    * Matches by identity and replaces every match, in the sequence and in each key slot, so a node
    * present twice is swapped everywhere.
    */
   public void replaceChild(Expression oldExpr, Expression newExpr) {
      int i;
      if (this.m_variable.getSequence() == oldExpr) {
         this.m_variable.setSequence(newExpr);
      }

      for(i = 0; i < this.m_sortingExprs.size(); ++i) {
         if ((Expression)this.m_sortingExprs.get(i) == oldExpr) {
            this.m_sortingExprs.set(i, newExpr);
         }
      }

   }

   /**
    * Children are the sequence first and then the keys in order, the same order draw uses.
    */
   public List getChildren() {
      List kids = new ArrayList();
      kids.add(this.m_variable.getSequence());
      Iterator i = this.m_sortingExprs.iterator();

      while(i.hasNext()) {
         kids.add(i.next());
      }

      return kids;
   }

   /**
    * Keeps the sequence's prime type and quantifier, so sorting changes neither the item type nor
    * the cardinality.
    */
   protected XQueryType returnTypeNoCache(boolean keepAnnotations) {
      XQueryType orderedSeq = this.m_variable.getSequence().returnType(keepAnnotations);
      return XQueryType.of(orderedSeq.primeType(), orderedSeq.quantifier());
   }

   /**
    * Only the keys are type-checked here; the result comes from returnType, which derives it from
    * the sequence.
    */
   protected XQueryType typeCheckNoCache(boolean index, boolean schemaAware) throws XQueryException {
      Iterator i = this.m_sortingExprs.iterator();

      while(i.hasNext()) {
         Expression sortingExpression = (Expression)i.next();
         sortingExpression.typeCheck(index, schemaAware);
      }

      return this.returnType(index);
   }

   protected TokenIterator codeGenImpl(CodeGenData cgd) throws XQueryException {
      Context ctx = cgd.getContext();
      TokenIterator sortedSequence = this.m_variable.getSequence().codeGenCommonImpl(cgd);
      // Example: three keys with separator 1 give sortSize 2, and key 0 becomes a presort
      // iterator.
      int sortSize = this.m_sortingExprs.size() - this.m_presortedSeparator;
      TokenIterator[] sortingIters = new TokenIterator[sortSize];
      boolean[] ascDir = new boolean[sortSize];
      boolean[] emptyGreatest = new boolean[sortSize];
      boolean[] clusterOnly = new boolean[sortSize];
      RTVariable[] presortVars = null;
      TokenIterator[] presortingIters = null;
      XQueryCollator[] collations = new XQueryCollator[sortSize];
      // the leading sorting expressions are already sorted and only partition the sequence
      if (this.m_presortedSeparator > 0) {
         presortingIters = new TokenIterator[this.m_presortedSeparator];

         for(int presortIndex = 0; presortIndex < this.m_presortedSeparator; ++presortIndex) {
            Expression presortExpr = (Expression)this.m_sortingExprs.get(presortIndex);
            presortingIters[presortIndex] = presortExpr.codeGenCommonImpl(cgd);
         }

         // Keeps the runtime variables the presort keys were generated against, then replaces them
         // with a fresh set. The remaining keys, generated after this, bind to the new set. Both
         // sets go to the partial sort, so the presort keys must be generated before the reset.
         presortVars = this.m_variable.getRTVariables(cgd);
         this.m_variable.resetRTVariables(cgd);
         this.m_variable.createRTVariables(cgd);
      }

      for(int exprIndex = this.m_presortedSeparator; exprIndex < this.m_sortingExprs.size(); ++exprIndex) {
         // Maps the list position to the array slot; in the example, keys 1 and 2 fill slots 0 and
         // 1, and their directions, empty orders, collations and flags are read from list
         // positions 1 and 2.
         int index = exprIndex - this.m_presortedSeparator;
         Expression sortingExpr = (Expression)this.m_sortingExprs.get(exprIndex);
         sortingIters[index] = sortingExpr.codeGenCommonImpl(cgd);
         ascDir[index] = (Boolean)this.m_sortOrder.get(exprIndex);
         emptyGreatest[index] = this.m_emptyOrder.get(exprIndex) == EmptyOrder.GREATEST;
         // Each code generation gets its own collator copy rather than the one held by this
         // expression.
         collations[index] = ((XQueryCollator)this.m_collations.get(exprIndex)).copy();
         clusterOnly[index] = (Boolean)this.m_clusterOnlyFlags.get(exprIndex);
      }

      // Read after the keys are generated, so these are the variables the non-presorted keys bind
      // to.
      RTVariable[] sortVars = this.m_variable.getRTVariables(cgd);
      GenericIterator s;
      if (this.m_presortedSeparator > 0) {
         s = new PartialSortIterator(ctx, this.m_ctx, sortedSequence, presortVars, sortVars, presortingIters, sortingIters, ascDir, emptyGreatest, collations, clusterOnly, new XQueryType[sortingIters.length]);
         s.setName(CompilerTools.newName(ctx, "PartialSortIterator"));
      } else {
         // The type array is sized by the full key count, which equals sortSize here because the
         // separator is 0.
         s = new SortIterator(ctx, this.m_ctx, sortVars, sortedSequence, sortingIters, ascDir, emptyGreatest, collations, clusterOnly, new XQueryType[this.m_sortingExprs.size()]);
         s.setName(CompilerTools.newName(ctx, "SortIterator"));
         // In the code shown, only the full sort is registered with the query terminator.
         ctx.getQueryTerminator().register((Mortal)s);
      }

      s.setSourceLocation(this.getSourceLocation());
      return s;
   }

   public void accept(ExpressionVisitor visitor) {
      visitor.visitSortExpression(this);
   }

   public void toString(StringBuilder b, int indent) {
      // The header shows "partial-sort (N)" when keys are presorted, otherwise "sort".
      b.append(StringTools.indent(indent)).append(this.m_presortedSeparator > 0 ? "partial-sort (" + this.m_presortedSeparator + ')' : "sort").append(' ').append(this.m_variable).append(" in (").append("\n");
      this.m_variable.getSequence().toString(b, indent + 1);
      b.append("\n").append(StringTools.indent(indent)).append(") by (").append("\n");

      boolean first = true;
      // The loop update prints each key; a separating comma is written before every key except the
      // first.
      for(Iterator f = this.m_sortingExprs.iterator(); f.hasNext(); ((Expression)f.next()).toString(b, indent + 1)) {
         if (first) {
            first = false;
         } else {
            b.append(",\n");
         }
      }

      b.append("\n").append(StringTools.indent(indent)).append(")");
   }

   public void draw(Grapher graph) {
      String fe = this.getExprName();
      graph.node(fe);
      graph.attribute(fe, "variable", this.m_variable.toString());
      Expression boundExpr = this.m_variable.getSequence();
      graph.edge(fe, boundExpr.getExprName(), "sequence", "");
      boundExpr.draw(graph);
      int i = 0;

      // Edge labels number all keys from 0, presorted ones included.
      for(Iterator it = this.m_sortingExprs.iterator(); it.hasNext(); ++i) {
         Expression sorting = (Expression)it.next();
         graph.edge(fe, sorting.getExprName(), "sortingExpressions[" + i + "]", "");
         sorting.draw(graph);
      }

   }
}
