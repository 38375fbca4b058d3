/*
 * Represents a transform that binds copies of sequences to variables, applies a modifier to them
 * and evaluates a return expression; toString prints these as copy, modify and return. Type
 * checking handles copies, then modifier, then function. codeGenImpl builds a TransformIterator
 * from one binding per copy, made of its sequence iterator and runtime variables, plus the
 * modifier and return iterators. Category inference and checking depend on the context's language
 * profile. Only UPDATE_FACILITY and SCRIPTING_EXTENSION are accepted; any other profile throws
 * IllegalStateException.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.xquf.TransformIterator;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.compiler.ExpressionHandle;
import oracle.xml.xquery.update.compiler.MSet;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.util.CollectionTools;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class TransformExpression extends SecondOrderExpression {
   /**
    * The reference is final, but the list is the caller's and each variable's sequence can be
    * swapped by replaceChild.
    */
   private final List<ForLetVariable> m_copies;
   private Expression m_modifier;
   private Expression m_function;

   public TransformExpression(Context ctx, Expression modifier, Expression function, List<ForLetVariable> copies) {
      super(ctx, Expression.TRANSFORM);
      this.m_modifier = modifier;
      this.m_function = function;
      this.m_copies = copies;
   }

   public Expression getFunction() {
      return this.m_function;
   }

   public Expression getModifier() {
      return this.m_modifier;
   }

   public List<ForLetVariable> getCopies() {
      return this.m_copies;
   }

   public List<Variable> getSecondOrderVariables() {
      return new ArrayList(this.m_copies);
   }

   public List<Expression> getSecondOrderFunctions() {
      // Second-order functions are the modifier followed by the return function.
      return CollectionTools.newList(this.m_modifier, this.m_function);
   }

   /**
    * Children are each copy's sequence in declaration order, then the modifier, then the function;
    * the capacity is exact.
    */
   public List<Expression> getChildren() {
      List ret = new ArrayList(this.m_copies.size() + 2);
      Iterator it = this.m_copies.iterator();

      while(it.hasNext()) {
         ForLetVariable copy = (ForLetVariable)it.next();
         ret.add(copy.getSequence());
      }

      ret.add(this.m_modifier);
      ret.add(this.m_function);
      return ret;
   }

   /**
    * Both the modifier and the function are tested. Among the copies, only the first whose
    * sequence matches is replaced before the loop stops.
    */
   public void replaceChild(Expression oldExpr, Expression newExpr) {
      if (this.m_modifier == oldExpr) {
         this.m_modifier = newExpr;
      }

      if (this.m_function == oldExpr) {
         this.m_function = newExpr;
      }

      Iterator it = this.m_copies.iterator();

      while(it.hasNext()) {
         ForLetVariable copy = (ForLetVariable)it.next();
         if (copy.getSequence() == oldExpr) {
            copy.setSequence(newExpr);
            break;
         }
      }

   }

   /**
    * Each copy variable is copied and mapped before the modifier and function are copied, so their
    * references rebind to the new variables. Later copies also see earlier mappings. The mappings
    * are left in mutvars afterwards.
    */
   protected Expression copyImpl(Substitution mutvars) {
      List copiesCopy = new ArrayList();
      Iterator it = this.m_copies.iterator();

      while(it.hasNext()) {
         ForLetVariable copy = (ForLetVariable)it.next();
         ForLetVariable copyCopy = (ForLetVariable)copy.fullCopy(mutvars);
         mutvars.put(copy, copyCopy);
         copiesCopy.add(copyCopy);
      }

      return new TransformExpression(this.m_ctx, this.m_modifier.copy(mutvars), this.m_function.copy(mutvars), copiesCopy);
   }

   public void accept(ExpressionVisitor visitor) {
      visitor.visitTransformExpression(this);
   }

   /**
    * The transform yields whatever the return function yields.
    */
   protected XQueryType returnTypeNoCache(boolean keepAnnotations) {
      return this.m_function.returnType(keepAnnotations);
   }

   protected XQueryType typeCheckNoCache(boolean index, boolean schemaAware) throws XQueryException {
      Iterator it = this.m_copies.iterator();

      while(it.hasNext()) {
         ForLetVariable copy = (ForLetVariable)it.next();
         copy.typeCheck(index, schemaAware);
      }

      this.m_modifier.typeCheck(index, schemaAware);
      // The function's type-check result is returned as the transform's type.
      return this.m_function.typeCheck(index, schemaAware);
   }

   protected ExpressionCategory getCategoryNoCache() {
      LanguageProfile p = this.m_ctx.getLanguageProfile();
      Iterator it;
      ForLetVariable v;
      switch(p) {
      // Always SIMPLE. Under the debug flag it asserts that the copies and function are simple or
      // vacuous and the modifier is updating or vacuous, and reports a mismatch as an internal
      // error.
      case UPDATE_FACILITY:
         if (XQRL.DEBUG_CATEGORY_INFERENCE) {
            try {
               ExpressionCategory.assertCategory(ExpressionCategory.getForLetVarCategory(this.m_copies), ExpressionCategory.S_SIMPLE_VACUOUS);
               ExpressionCategory.assertCategory(this.m_modifier.getCategory(), ExpressionCategory.S_UPDATING_VACUOUS);
               ExpressionCategory.assertCategory(this.m_function.getCategory(), ExpressionCategory.S_SIMPLE_VACUOUS);
            } catch (ExpressionCategory.InvalidCategoryException e) {
               throw e.asInternalException(this.getSourceLocation());
            }
         }

         return ExpressionCategory.SIMPLE;
      case SCRIPTING_EXTENSION:
         // Under the debug flag, the modifier's category is added and SEQUENTIAL rejected only
         // when the copies or the function already include UPDATING.
         if (XQRL.DEBUG_CATEGORY_INFERENCE) {
            try {
               EnumSet set = ExpressionCategory.getForLetVarCategory(this.m_copies);
               set.add(this.m_function.getCategory());
               if (set.contains(ExpressionCategory.UPDATING)) {
                  set.add(this.m_modifier.getCategory());
                  ExpressionCategory.assertNoCategory(set, ExpressionCategory.S_SEQUENTIAL);
               }
            } catch (ExpressionCategory.InvalidCategoryException e) {
               throw e.asInternalException(this.getSourceLocation());
            }
         }

         // The first copy whose sequence is UPDATING or SEQUENTIAL decides, then the function. The
         // modifier can only raise the result to SEQUENTIAL. Example: simple copies and function
         // with an UPDATING modifier give SIMPLE; a SEQUENTIAL modifier gives SEQUENTIAL.
         it = this.m_copies.iterator();

         while(it.hasNext()) {
            v = (ForLetVariable)it.next();
            switch(v.getSequence().getCategory()) {
            case UPDATING:
               return ExpressionCategory.UPDATING;
            case SEQUENTIAL:
               return ExpressionCategory.SEQUENTIAL;
            }
         }

         switch(this.m_function.getCategory()) {
         case UPDATING:
            return ExpressionCategory.UPDATING;
         case SEQUENTIAL:
            return ExpressionCategory.SEQUENTIAL;
         default:
            return this.m_modifier.getCategory() == ExpressionCategory.SEQUENTIAL ? ExpressionCategory.SEQUENTIAL : ExpressionCategory.SIMPLE;
         }
      default:
         throw new IllegalStateException(String.valueOf(p));
      }
   }

   protected ExpressionCategory categoryCheckNoCache() throws XQueryException {
      // All three child checks run before the profile switch, so errors they raise surface ahead
      // of the checks below.
      EnumSet forLetCategories = ExpressionCategory.checkForLetVarCategory(this.m_copies);
      ExpressionCategory modifierCategory = this.m_modifier.categoryCheck();
      ExpressionCategory functionCategory = this.m_function.categoryCheck();
      LanguageProfile p = this.m_ctx.getLanguageProfile();
      switch(p) {
      // Copies or function that are not simple or vacuous raise XUST0001; a modifier that is not
      // updating or vacuous raises XUST0002.
      case UPDATE_FACILITY:
         try {
            ExpressionCategory.assertCategory(forLetCategories, ExpressionCategory.S_SIMPLE_VACUOUS);
            ExpressionCategory.assertCategory(functionCategory, ExpressionCategory.S_SIMPLE_VACUOUS);
         } catch (ExpressionCategory.InvalidCategoryException e) {
            throw XQueryUpdateException.XUST0001.create(this.getSourceLocation(), new Object[0]);
         }

         try {
            ExpressionCategory.assertCategory((ExpressionCategory)modifierCategory, ExpressionCategory.S_UPDATING_VACUOUS);
         } catch (ExpressionCategory.InvalidCategoryException e) {
            throw XQueryUpdateException.XUST0002.create(this.getSourceLocation(), new Object[0]);
         }

         return ExpressionCategory.SIMPLE;
      case SCRIPTING_EXTENSION:
         // Copies and function must be simple and the modifier simple or updating; any failure
         // raises XUST0001.
         try {
            ExpressionCategory.assertCategory(forLetCategories, ExpressionCategory.S_SIMPLE);
            ExpressionCategory.assertCategory(functionCategory, ExpressionCategory.S_SIMPLE);
            ExpressionCategory.assertCategory((ExpressionCategory)modifierCategory, ExpressionCategory.S_SIMPLE_UPDATING);
         } catch (ExpressionCategory.InvalidCategoryException e) {
            throw XQueryUpdateException.XUST0001.create(this.getSourceLocation(), new Object[0]);
         }

         return ExpressionCategory.SIMPLE;
      default:
         throw new IllegalStateException(String.valueOf(p));
      }
   }

   protected TokenIterator codeGenImpl(CodeGenData cgd) throws XQueryException {
      TokenIterator returnIterator = this.m_function.codeGenCommonImpl(cgd);
      TokenIterator updateIterator = this.m_modifier.codeGenCommonImpl(cgd);
      List bindings = new ArrayList();

      // The return function and modifier are generated first. Copies are then generated from last
      // to first and each binding is inserted at the front, so the list ends in declaration order.
      // Example: copies a and b give [b], then [a, b].
      for(int i = this.m_copies.size() - 1; i >= 0; --i) {
         ForLetVariable copy = (ForLetVariable)this.m_copies.get(i);
         TokenIterator seqIterator = copy.getSequence().codeGenCommonImpl(cgd);
         // Fetched after the sequence is generated, per copy.
         RTVariable[] vars = copy.getRTVariables(cgd);
         bindings.add(0, new TransformIterator.Binding(seqIterator, vars));
      }

      Context ctx = cgd.getContext();
      TransformIterator transformIterator = new TransformIterator(ctx, this.m_ctx, bindings, updateIterator, returnIterator);
      transformIterator.setSourceLocation(this.getSourceLocation());
      transformIterator.setName(CompilerTools.newName(ctx, "TransformIterator"));
      return transformIterator;
   }

   protected void instructionGenImpl(InstructionGenData data, MutableVariable targetVar) throws XQueryException {
      // Only a SIMPLE transform is lowered, as one MSet instruction wrapping this expression that
      // targets targetVar; any other category throws UnsupportedOperationException.
      if (this.getCategory() != ExpressionCategory.SIMPLE) {
         throw new UnsupportedOperationException();
      } else {
         data.addInstruction(new MSet(new ExpressionHandle(this), targetVar, true));
      }
   }

   public void toString(StringBuilder b, int indent) {
      String indentStr = StringTools.indent(indent);
      String indentStr2 = StringTools.indent(indent + 1);
      b.append(indentStr).append("transform (\n");

      // Each copy prints as its variable reference, ":=" and its sequence; the loop update closes
      // that copy's parenthesis.
      for(Iterator it = this.m_copies.iterator(); it.hasNext(); b.append("\n").append(indentStr2).append(")\n")) {
         ForLetVariable fl = (ForLetVariable)it.next();
         b.append(indentStr2).append("copy (\n");
         fl.createRef(this.m_ctx).toString(b, indent + 2);
         b.append(" := ");
         fl.getSequence().toString(b, indent + 2);
      }

      b.append(indentStr2).append("modify (\n");
      this.m_modifier.toString(b, indent + 2);
      b.append("\n").append(indentStr2).append(")\n return (\n");
      this.m_function.toString(b, indent + 2);
      b.append("\n").append(indentStr2).append(")");
      b.append("\n").append(indentStr).append(")");
   }
}
