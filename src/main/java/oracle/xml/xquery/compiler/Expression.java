package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryScriptingException;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.iterators.TokenCreatingIterator;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.UserDefinedFunction;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.compiler.ExpressionHandle;
import oracle.xml.xquery.update.compiler.MSet;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public abstract class Expression extends TreeNode {
   public static final char CONSTANT = 1;
   public static final char FIRSTORDER = 2;
   public static final char FLWR = 3;
   public static final char IF = 4;
   public static final char LET = 5;
   public static final char MAP = 6;
   public static final char MATCH = 7;
   public static final char NODECONSTR = 8;
   public static final char QUANTIFIER = 9;
   public static final char SORT = 10;
   public static final char VARIABLE_REF = 11;
   public static final char CAST = 12;
   public static final char TREAT = 13;
   public static final char COMPLEXCONSTANT = 14;
   public static final char INSTANCEOF = 15;
   public static final char TYPESWITCH = 16;
   public static final char FILTER = 17;
   public static final char INDEX = 18;
   public static final char FLWGDOR = 20;
   public static final char GROUPBY = 21;
   public static final char DISTINCTBY = 22;
   public static final char CONVERTSIMPLEOPERAND = 23;
   public static final char PROMOTE = 24;
   public static final char TYPEMATCH = 25;
   public static final char JOIN = 26;
   public static final char MULTIPATH = 29;
   public static final char XEXPRESSION = 30;
   public static final char MATCHCHILDPATH = 31;
   public static final char CASTABLE = 33;
   public static final char BASICUPDATING = '"';
   public static final char TRANSFORM = '#';
   public static final char EXIT = '$';
   public static final char SET = '%';
   public static final char WHILE = '&';
   public static final char BLOCK_EXPR = '\'';
   public static final char APPLY_EXPR = '(';
   public static final char TRYCATCH = ')';
   public static final char EVAL = '*';
   protected Context m_ctx;
   protected final char m_exprkind;
   private XQueryType m_type;
   protected boolean m_cachedStructuralFlag;
   protected ExpressionCategory m_category;

   public final TreeNodeKind getTreeNodeKind() {
      return TreeNodeKind.EXPRESSION;
   }

   public final char getExpressionKind() {
      return this.m_exprkind;
   }

   public final Context getContext() {
      return this.m_ctx;
   }

   public void setContext(Context ctx) {
      this.m_ctx = ctx;
   }

   public boolean isSecondOrder() {
      return false;
   }

   public boolean isLeafExpression() {
      return false;
   }

   public abstract List<Expression> getChildren();

   public final boolean isChildOf(Expression expr) {
      return expr.getChildren().contains(this);
   }

   public final boolean isDescendantOf(Expression expr) {
      return expr.getDescendants().contains(this);
   }

   public final List<Expression> getDescendants() {
      List<Expression> children = new ArrayList(this.getChildren());
      int i = 0;

      while(i < children.size()) {
         children.addAll(((Expression)children.get(i)).getChildren());
         ++i;
      }

      return children;
   }

   public List<Expression> getNonTrivialDescendants() {
      List<Expression> children = new ArrayList();
      Iterator it = this.getChildren().iterator();

      Expression c;
      while(it.hasNext()) {
         c = (Expression)it.next();
         if (!c.isLeafExpression()) {
            children.add(c);
         }
      }

      int i = 0;

      while(i < children.size()) {
         it = ((Expression)children.get(i)).getChildren().iterator();

         while(it.hasNext()) {
            c = (Expression)it.next();
            if (!c.isLeafExpression()) {
               children.add(c);
            }
         }

         ++i;
      }

      return children;
   }

   public abstract void replaceChild(Expression oldChild, Expression newChild);

   public final Expression replaceDescendant(Expression expr, Expression newExpr) {
      if (this == expr) {
         return newExpr;
      } else {
         this.replaceChild(expr, newExpr);
         Iterator it = this.getChildren().iterator();

         while(it.hasNext()) {
            Expression e = (Expression)it.next();
            e.replaceDescendant(expr, newExpr);
         }

         return this;
      }
   }

   public final Expression replaceDescendant(Variable var, Variable newVar) {
      Iterator it;
      if (this.m_exprkind == VARIABLE_REF) {
         VariableRef ref = (VariableRef)this;
         if (ref.getVariable() == var) {
            ref.setVariable(newVar);
         }

         return ref;
      } else {
         it = this.getChildren().iterator();

         while(it.hasNext()) {
            Expression e = (Expression)it.next();
            e.replaceDescendant(var, newVar);
         }

         return this;
      }
   }

   public final Expression copy() {
      Expression newExpr = this.copyImpl();
      if (newExpr != this) {
         newExpr.setCachedType(this.getCachedType());
         this.copyAnnotationsInto(newExpr);
         this.copySourceLocationInto(newExpr);
      }

      return newExpr;
   }

   public Expression copy(Substitution s) {
      Expression newExpr = this.copyImpl(s);
      if (!s.isEmpty()) {
         this.resetType();
      }

      if (newExpr != this) {
         this.copyAnnotationsInto(newExpr);
         this.copySourceLocationInto(newExpr);
      }

      return newExpr;
   }

   private void copySourceLocationInto(Expression newExpr) {
      if (newExpr.getSourceLocation() == null) {
         newExpr.setSourceLocation(this.m_sourceLocation);
      }

   }

   public final int computeOccurences(Variable var) {
      return this.computeOccurences(var, Integer.MAX_VALUE);
   }

   public int computeOccurences(Variable var, int limit) {
      int l = 0;
      Iterator it = this.getChildren().iterator();

      while(it.hasNext()) {
         Expression c = (Expression)it.next();
         l += c.computeOccurences(var, limit);
         if (l >= limit) {
            break;
         }
      }

      return l;
   }

   public boolean usesVariable(Variable var) {
      Iterator it = this.getChildren().iterator();

      Expression c;
      do {
         if (!it.hasNext()) {
            return false;
         }

         c = (Expression)it.next();
      } while(!c.usesVariable(var));

      return true;
   }

   public boolean usesOperator(Operator op) {
      Iterator it = this.getChildren().iterator();

      Expression e;
      do {
         if (!it.hasNext()) {
            return false;
         }

         e = (Expression)it.next();
      } while(!e.usesOperator(op));

      return true;
   }

   public final Set<Variable> getFreeVariables() {
      Set<Variable> freeVars = new LinkedHashSet();
      this.getFreeVariables(freeVars);
      return freeVars;
   }

   public void getFreeVariables(Set<Variable> vars) {
      Iterator it = this.getChildren().iterator();

      while(it.hasNext()) {
         Expression c = (Expression)it.next();
         c.getFreeVariables(vars);
      }

   }

   public final Set<Variable> getAllVariables() {
      Set<Variable> vars = new LinkedHashSet();
      this.getAllVariables(vars);
      return vars;
   }

   public void getAllVariables(Set<Variable> vars) {
      Iterator it = this.getChildren().iterator();

      while(it.hasNext()) {
         Expression c = (Expression)it.next();
         c.getAllVariables(vars);
      }

   }

   public final Set<Operator> getOperators() {
      Set<Operator> operators = new LinkedHashSet();
      this.getOperators(operators);
      return operators;
   }

   public void getOperators(Set<Operator> operators) {
      Iterator it = this.getChildren().iterator();

      while(it.hasNext()) {
         Expression e = (Expression)it.next();
         e.getOperators(operators);
      }

   }

   public boolean usesInsideLoop(Variable var) {
      Iterator it = this.getChildren().iterator();

      do {
         if (!it.hasNext()) {
            return false;
         }

         Expression child = (Expression)it.next();
         if (child.usesInsideLoop(var)) {
            return true;
         }
      } while(true);
   }

   public final Set<Variable> getFreeVariables(char kind) {
      Set<Variable> vars = new LinkedHashSet();
      Iterator it = this.getFreeVariables().iterator();

      while(it.hasNext()) {
         Variable v = (Variable)it.next();
         if (v.getVariableKind() == kind) {
            vars.add(v);
         }
      }

      return vars;
   }

   public final synchronized XQueryType returnType(boolean atomized) {
      XQueryType type;
      if (this.getCachedType() != null && this.m_cachedStructuralFlag == atomized) {
         type = this.m_type;
      } else {
         if (m_typeInferenceFinestLoggable) {
            m_typeInferenceLogger.finest("Cache Miss");
         }

         type = this.returnTypeNoCache(atomized);
         this.setCachedType(type);
         this.m_cachedStructuralFlag = atomized;
      }

      if (m_typeInferenceFinestLoggable) {
         m_typeInferenceLogger.finest("structural = " + atomized);
         m_typeInferenceLogger.finest("Expression: " + this.toString());
         m_typeInferenceLogger.finest(String.valueOf(this.m_type));
      }

      return type;
   }

   protected abstract XQueryType returnTypeNoCache(boolean structural);

   public final XQueryType typeCheck(boolean atomized, boolean strongCheck) throws XQueryException {
      XQueryType type = this.getCachedType();
      if (type == null || this.m_cachedStructuralFlag != atomized) {
         if (m_typeInferenceFinestLoggable) {
            m_typeInferenceLogger.finest("Cache Miss");
         }

         try {
            type = this.typeCheckNoCache(atomized, strongCheck);
         } catch (XQueryException e) {
            this.m_ctx.getExceptionListener().giveException(e);
            type = XQueryType.NONE;
         }

         this.setCachedType(type);
         this.m_cachedStructuralFlag = atomized;
      }

      if (m_typeInferenceFinestLoggable) {
         m_typeInferenceLogger.finest("Expression: " + this.toString());
         m_typeInferenceLogger.finest(String.valueOf(this.m_type));
      }

      return type;
   }

   protected abstract XQueryType typeCheckNoCache(boolean structural, boolean strongCheck) throws XQueryException;

   public void resetType() {
      this.m_type = null;
   }

   protected XQueryType getCachedType() {
      return this.m_type;
   }

   protected void setCachedType(XQueryType type) {
      this.m_type = type;
   }

   public final ExpressionCategory getCategory() {
      if (this.m_category == null) {
         ExpressionCategory ec = this.getCategoryNoCache();
         if (XQRL.DEBUG_CATEGORY_INFERENCE && !this.m_ctx.getLanguageProfile().isAvailableExpressionCategory(ec)) {
            throw new IllegalStateException(ec + " at " + this.getSourceLocation());
         }

         this.m_category = ec;
      }

      return this.m_category;
   }

   protected ExpressionCategory getCategoryNoCache() {
      LanguageProfile profile = this.m_ctx.getLanguageProfile();
      switch(profile) {
      case XPATH:
      case XQUERY:
         return ExpressionCategory.SIMPLE;
      case UPDATE_FACILITY:
         if (XQRL.DEBUG_CATEGORY_INFERENCE) {
            EnumSet<ExpressionCategory> cats = ExpressionCategory.getCategory(this.getChildren());

            try {
               ExpressionCategory.assertNoCategory(cats, ExpressionCategory.S_UPDATING);
            } catch (ExpressionCategory.InvalidCategoryException e) {
               throw e.asInternalException(this.getSourceLocation());
            }
         }

         return ExpressionCategory.SIMPLE;
      case SCRIPTING_EXTENSION:
         if (XQRL.DEBUG_CATEGORY_INFERENCE) {
            try {
               ExpressionCategory.assertCategoryAlt(ExpressionCategory.getCategory(this.getChildren()), ExpressionCategory.S_SIMPLE_UPDATING, ExpressionCategory.S_SIMPLE_SEQUENTIAL);
            } catch (ExpressionCategory.InvalidCategoryException e) {
               throw e.asInternalException(this.getSourceLocation());
            }
         }

         Iterator it = this.getChildren().iterator();

         while(it.hasNext()) {
            Expression c = (Expression)it.next();
            switch(c.getCategory()) {
            case UPDATING:
               return ExpressionCategory.UPDATING;
            case SEQUENTIAL:
               return ExpressionCategory.SEQUENTIAL;
            }
         }

         return ExpressionCategory.SIMPLE;
      default:
         throw new IllegalStateException(String.valueOf(profile));
      }
   }

   public final ExpressionCategory categoryCheck() throws XQueryException {
      if (this.m_category != null) {
         return this.m_category;
      } else {
         try {
            ExpressionCategory cat = this.categoryCheckNoCache();
            if (!this.m_ctx.getLanguageProfile().isAvailableExpressionCategory(cat)) {
               throw XQueryStaticException.BAD_EXPR_CATEGORY.create(this.getSourceLocation(), new Object[]{cat.toString(), ""});
            }

            this.m_category = cat;
         } catch (XQueryException e) {
            this.m_ctx.getExceptionListener().giveException(e);
            this.m_category = this.getCategoryNoCache();
         }

         return this.m_category;
      }
   }

   protected ExpressionCategory categoryCheckNoCache() throws XQueryException {
      EnumSet<ExpressionCategory> cats = ExpressionCategory.checkCategory(this.getChildren());
      LanguageProfile profile = this.m_ctx.getLanguageProfile();
      switch(profile) {
      case XPATH:
      case XQUERY:
         return ExpressionCategory.SIMPLE;
      case UPDATE_FACILITY:
         try {
            ExpressionCategory.assertNoCategory(cats, ExpressionCategory.S_UPDATING);
         } catch (ExpressionCategory.InvalidCategoryException e) {
            throw XQueryUpdateException.XUST0001.create(this.getSourceLocation(), new Object[0]);
         }

         return ExpressionCategory.SIMPLE;
      case SCRIPTING_EXTENSION:
         if (cats.contains(ExpressionCategory.UPDATING)) {
            if (cats.contains(ExpressionCategory.SEQUENTIAL)) {
               throw XQueryScriptingException.SXST0002.create(this.getSourceLocation(), new Object[0]);
            }

            return ExpressionCategory.UPDATING;
         } else {
            if (cats.contains(ExpressionCategory.SEQUENTIAL)) {
               return ExpressionCategory.SEQUENTIAL;
            }

            return ExpressionCategory.SIMPLE;
         }
      default:
         throw new IllegalStateException(String.valueOf(profile));
      }
   }

   public boolean returnsNodesOnSameLevel(TypeChecker typeChecker) {
      XQueryType t = typeChecker.returnType(this);
      switch(t.quantifier()) {
      case XQueryType.QUANT_ONE:
      case XQueryType.QUANT_QUES:
         return true;
      default:
         if (t.isSubtypeOf(XQueryType.ANYATOMICTYPE_STAR)) {
            return true;
         } else {
            return false;
         }
      }
   }

   public int computeDescendantLevelOffset(Variable var) {
      return -1;
   }

   public boolean returnsDuplicateNodes(TypeChecker typeChecker) {
      XQueryType t = typeChecker.returnType(this);
      switch(t.quantifier()) {
      case XQueryType.QUANT_ONE:
      case XQueryType.QUANT_QUES:
         return false;
      default:
         if (t.isSubtypeOf(XQueryType.ANYATOMICTYPE_STAR)) {
            return false;
         } else {
            return true;
         }
      }
   }

   public boolean returnsNodesInDocumentOrder(TypeChecker typeChecker) {
      XQueryType t = typeChecker.returnType(this);
      switch(t.quantifier()) {
      case XQueryType.QUANT_ONE:
      case XQueryType.QUANT_QUES:
         return true;
      default:
         if (t.isSubtypeOf(XQueryType.ANYATOMICTYPE_STAR)) {
            return true;
         } else {
            return false;
         }
      }
   }

   public boolean isMap(Variable ctxVar) {
      return false;
   }

   public final boolean isFunction() {
      return this.isFunction(new LinkedHashSet());
   }

   public boolean isFunction(Set<UserDefinedFunction> visitedFuns) {
      Iterator it = this.getChildren().iterator();

      Expression c;
      do {
         if (!it.hasNext()) {
            return true;
         }

         c = (Expression)it.next();
      } while(c.isFunction(visitedFuns));

      return false;
   }

   public final boolean createsNewNodes() {
      return this.createsNewNodes(new LinkedHashSet());
   }

   public boolean createsNewNodes(Set<UserDefinedFunction> visitedFuns) {
      Iterator it = this.getChildren().iterator();

      Expression c;
      do {
         if (!it.hasNext()) {
            return false;
         }

         c = (Expression)it.next();
      } while(!c.createsNewNodes(visitedFuns));

      return true;
   }

   public final boolean createsNewIDs() {
      return this.createsNewIDs(new LinkedHashSet());
   }

   public boolean createsNewIDs(Set<UserDefinedFunction> visitedFuns) {
      Iterator it = this.getChildren().iterator();

      Expression c;
      do {
         if (!it.hasNext()) {
            return false;
         }

         c = (Expression)it.next();
      } while(!c.createsNewIDs(visitedFuns));

      return true;
   }

   public boolean isIdentityOnEmptySeq(Variable ctxVar) {
      return false;
   }

   public final TokenIterator codeGen(CodeGenData codeGenData) throws XQueryException {
      Set<Variable> allVarSet = this.getAllVariables();
      this.createRunTimeVariables(allVarSet, codeGenData);

      TokenIterator result;
      try {
         result = this.codeGenCommonImpl(codeGenData);
      } finally {
         this.resetRunTimeVariables(allVarSet, codeGenData);
      }

      return result;
   }

   public final TokenIterator codeGenCommonImpl(CodeGenData data) throws XQueryException {
      TokenIterator it = this.codeGenImpl(data);
      if (it instanceof TokenCreatingIterator) {
         ((TokenCreatingIterator)it).setTokenFactory(data.getContext().getTokenFactory());
      }

      return it;
   }

   public final void instructionGen(InstructionGenData data, MutableVariable returnVar) throws XQueryException {
      if (this.m_ctx.isDebuggerMode()) {
         Object dbgAnnotation = this.getAnnotation("debug_step");
         if (Boolean.TRUE.equals(dbgAnnotation)) {
            data.at(this.getSourceLocation(), this.m_ctx);
         }
      }

      this.instructionGenImpl(data, returnVar);
   }

   public abstract void accept(ExpressionVisitor visitor);

   public String toString() {
      StringBuilder sb = new StringBuilder();
      this.toString(sb, 0);
      return sb.toString();
   }

   public String getExprName() {
      return exprKindToString(this.m_exprkind) + ' ' + super.hashCode();
   }

   public static String exprKindToString(char exprKind) {
      switch(exprKind) {
      case CONSTANT:
         return "CONSTANT";
      case FIRSTORDER:
         return "FIRSTORDER";
      case FLWR:
         return "FLWR";
      case IF:
         return "IF";
      case LET:
         return "LET";
      case MAP:
         return "MAP";
      case MATCH:
         return "MATCH";
      case NODECONSTR:
         return "NODECONSTR";
      case QUANTIFIER:
         return "QUANTIFIER";
      case SORT:
         return "SORT";
      case VARIABLE_REF:
         return "VARIABLE_REF";
      case CAST:
         return "CAST";
      case TREAT:
         return "TREAT";
      case COMPLEXCONSTANT:
         return "COMPLEXCONSTANT";
      case INSTANCEOF:
         return "INSTANCEOF";
      case TYPESWITCH:
         return "TYPESWITCH";
      case FILTER:
         return "FILTER";
      case INDEX:
         return "INDEX";
      case '\u0013':
      case '\u001b':
      case '\u001c':
      case ' ':
      default:
         return "unknown(" + (int)exprKind + ")";
      case FLWGDOR:
         return "FLWGDOR";
      case GROUPBY:
         return "GROUPBY";
      case DISTINCTBY:
         return "DISTINCTBY";
      case CONVERTSIMPLEOPERAND:
         return "CONVERTSIMPLEOPERAND";
      case PROMOTE:
         return "PROMOTE";
      case TYPEMATCH:
         return "TYPEMATCH";
      case JOIN:
         return "JOIN";
      case CASTABLE:
         return "CASTABLE";
      case MULTIPATH:
         return "MULTIPATH";
      case XEXPRESSION:
         return "XEXPRESSION";
      case MATCHCHILDPATH:
         return "MATCHCHILDPATH";
      case BASICUPDATING:
         return "BASICUPDATING";
      case TRANSFORM:
         return "TRANSFORM";
      case EXIT:
         return "EXIT";
      case SET:
         return "SET";
      case WHILE:
         return "WHILE";
      case BLOCK_EXPR:
         return "BLOCK";
      }
   }

   public void draw(Grapher g) {
      String name = this.getExprName();
      g.node(name);
      Iterator it = this.getChildren().iterator();

      while(it.hasNext()) {
         Expression e = (Expression)it.next();
         g.edge(name, e.getExprName(), "", "");
         e.draw(g);
      }

   }

   protected Expression(Context ctx, char exprKind) {
      this.m_exprkind = exprKind;
      this.m_ctx = ctx;
   }

   protected TokenIterator codeGenImpl(CodeGenData codeGenData) throws XQueryException {
      throw new IllegalStateException("Rewriting failed. " + this.m_sourceLocation + ", " + this.getClass().getName());
   }

   protected void instructionGenImpl(InstructionGenData instrData, MutableVariable returnVar) throws XQueryException {
      if (this.isSecondOrder()) {
         throw new UnsupportedOperationException(this.getClass().getName());
      } else {
         ExpressionCategory cat = this.getCategory();
         Iterator it;
         Expression e;
         Object dbgAnnotation;
         if (cat == ExpressionCategory.UPDATING || cat == ExpressionCategory.SEQUENTIAL) {
            it = this.getChildren().iterator();

            while(it.hasNext()) {
               e = (Expression)it.next();
               this.instrGenChild(instrData, e);
            }
         } else if (this.m_ctx.isDebuggerMode()) {
            dbgAnnotation = this.getAnnotation("debug_step_line");
            if (!Boolean.TRUE.equals(dbgAnnotation)) {
               it = this.getChildren().iterator();

               while(it.hasNext()) {
                  e = (Expression)it.next();
                  dbgAnnotation = e.getAnnotation("debug_step_none");
                  if (!Boolean.TRUE.equals(dbgAnnotation)) {
                     this.instrGenChild(instrData, e);
                  }
               }
            }
         }

         instrData.addInstruction(new MSet(new ExpressionHandle(this), returnVar, true));
      }
   }

   private void instrGenChild(InstructionGenData instrData, Expression e) throws XQueryException {
      MutableVariable eVar = instrData.newMutableVariable(this.m_ctx);
      e.instructionGen(instrData, eVar);
      this.replaceChild(e, eVar.createRef(this.m_ctx));
   }

   protected abstract Expression copyImpl();

   protected abstract Expression copyImpl(Substitution s);

   public abstract void toString(StringBuilder sb, int indent);

   private void createRunTimeVariables(Collection<Variable> vars, CodeGenData codeGenData) throws XQueryException {
      Iterator it = vars.iterator();

      while(it.hasNext()) {
         Variable v = (Variable)it.next();
         v.createRTVariables(codeGenData);
      }

   }

   private void resetRunTimeVariables(Collection<Variable> vars, CodeGenData codeGenData) {
      Iterator it = vars.iterator();

      while(it.hasNext()) {
         Variable v = (Variable)it.next();
         v.resetRTVariables(codeGenData);
      }

   }

   protected static final Logger m_typeInferenceLogger = Logger.getLogger("oracle.xml.xquery.compiler.typeinference");
   protected static final boolean m_typeInferenceFinestLoggable;

   static {
      m_typeInferenceFinestLoggable = m_typeInferenceLogger.isLoggable(Level.FINEST);
   }
}
