/*
 * XQuery compiler: a tree grammar over the XQueryAST that XQueryParser (and XQueryXParser)
 * build, producing the engine's Expression trees, user functions, global variables and
 * prolog settings. The helpers for names, namespaces, variables, functions, types,
 * constructors and errors are in XQueryCompilerBase; the AST shapes are those of XQueryParser.g.
 */
tree grammar XQueryCompiler;

options {
  tokenVocab = XQueryVocab;
  ASTLabelType = XQueryAST;
  superClass = XQueryCompilerBase;
}

@header {
package oracle.xml.xquery.compiler.parser;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.compiler.BlockExpression;
import oracle.xml.xquery.compiler.BlockVariable;
import oracle.xml.xquery.compiler.BoundarySpacePolicy;
import oracle.xml.xquery.compiler.CastExpression;
import oracle.xml.xquery.compiler.CastableExpression;
import oracle.xml.xquery.compiler.CatchClauseVariable;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.ConstructionMode;
import oracle.xml.xquery.compiler.CopyNamespacesMode;
import oracle.xml.xquery.compiler.CountVariable;
import oracle.xml.xquery.compiler.DeleteExpression;
import oracle.xml.xquery.compiler.EmptyOrder;
import oracle.xml.xquery.compiler.ExitExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ExpressionCategory;
import oracle.xml.xquery.compiler.ExternalVariable;
import oracle.xml.xquery.compiler.FilterExpression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.IfThenElseExpression;
import oracle.xml.xquery.compiler.ImportDeclaration;
import oracle.xml.xquery.compiler.InsertExpression;
import oracle.xml.xquery.compiler.InstanceOfExpression;
import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.compiler.NodeConstructor;
import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.compiler.NodeTypeTest;
import oracle.xml.xquery.compiler.Ordering;
import oracle.xml.xquery.compiler.ParameterVariable;
import oracle.xml.xquery.compiler.PartitionVariable;
import oracle.xml.xquery.compiler.QuantifiedExpression;
import oracle.xml.xquery.compiler.RenameExpression;
import oracle.xml.xquery.compiler.ReplaceExpression;
import oracle.xml.xquery.compiler.RevalidationMode;
import oracle.xml.xquery.compiler.SetExpression;
import oracle.xml.xquery.compiler.TransformExpression;
import oracle.xml.xquery.compiler.TreatExpression;
import oracle.xml.xquery.compiler.TryCatchExpression;
import oracle.xml.xquery.compiler.TypeMatchExpression;
import oracle.xml.xquery.compiler.TypeswitchExpression;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.WhileExpression;
import oracle.xml.xquery.compiler.normalizer.XQueryNormalizer;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.operators.ExternalImplementationDetails;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.Routine;
import oracle.xml.xquery.operators.Signature;
import oracle.xml.xquery.operators.UserDefinedFunction;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.collation.XQueryCollatorFactory;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeAttributeNode;
import oracle.xml.xquery.types.XQueryTypeDocumentNode;
import oracle.xml.xquery.types.XQueryTypeElementNode;
import oracle.xml.xquery.types.XQueryTypeElementOrAttributeNode;
import oracle.xml.xquery.types.XQueryTypePINode;
import oracle.xml.xquery.types.XQueryTypeReference;
import oracle.xml.xquery.types.XQueryTypeNode;
import oracle.xml.xquery.compiler.InstructionGenData;
import oracle.xml.xquery.update.compiler.ExpressionHandle;
import oracle.xml.xquery.update.compiler.Instruction;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.update.compiler.PAlloc;
import oracle.xml.xquery.update.compiler.UVMRoutine;
import oracle.xml.xquery.xdbc.Context;
}

@members {
   static final String FN_NAMESPACE = "http://www.w3.org/2005/xpath-functions";

   /** Namespace preserve modes of NamespaceContext.resolveQName: with the default element namespace, or without. */
   static final char NS_DEFAULT_ELEMENT = '\0';
   static final char NS_NO_DEFAULT = '\u0002';

   /** Set once the setters and imports of the prolog have been applied. */
   boolean m_prologItemsApplied;

   /** Calls by name, resolved when the whole module is compiled (functions may be declared later). */
   final List<FirstOrderExpression> m_unresolvedCalls = new ArrayList<FirstOrderExpression>();

   public XQueryCompiler(XQueryParserBase.Result result) {
      super(result);
   }

   /**
    * Compile a main module: prolog and query body. Given a library module, compile that: the
    * result then has no expression.
    */
   public Result compileMainModule() throws XQueryException {
      if (((Tree) input.getTreeSource()).getType() == LIBRARY_MODULE)
         return compileLibraryModule();
      try {
         mainModule();
      } catch (RecognitionException e) {
         reportError(e);
      }
      return finish();
   }

   /** Compile a library module: module declaration and prolog. */
   public Result compileLibraryModule() throws XQueryException {
      m_inLibraryModule = true;
      try {
         libraryModule();
      } catch (RecognitionException e) {
         reportError(e);
      }
      return finish();
   }

   /**
    * Compile a scripting (XQSE) program into a UVM routine: the external variables are allocated
    * by the routine's first instruction (a PAlloc), then the statements of the body run in order.
    */
   public Result compileXQSE() throws XQueryException {
      m_xqseMode = true;
      try {
         xqseModule();
      } catch (RecognitionException e) {
         reportError(e);
      }
      Result result = finish();
      // with the calls resolved, a sequential body runs as the instructions of its statements
      Expression body = m_result.m_expression;
      if (m_result.m_errorCount == 0 && body != null && body.getCategory() == ExpressionCategory.SEQUENTIAL) {
         // the values the statements hand on keep their identity (they may be updated later)
         m_origCtx.setGenerateNodeIdsTypeForResult(oracle.xml.xquery.store.DataSource.Kind.THICK);
         InstructionGenData data = new InstructionGenData(m_origCtx);
         List<MutableVariable> params = new ArrayList<MutableVariable>();
         for (ExternalVariable v : m_result.getExternalVariables())
            if (v instanceof MutableVariable)
               params.add((MutableVariable) v);
         data.addInstruction(new PAlloc(params));
         MutableVariable ret = data.newMutableVariable(m_origCtx, CompilerConstants.RETURN_VAR);
         body.instructionGen(data, ret);
         data.addInstruction(new oracle.xml.xquery.update.compiler.Return(ret));
         m_result.m_uvmRoutine = data.createRoutine();
      }
      return result;
   }

   private Result finish() throws XQueryException {
      resolveCalls();
      if (m_result.m_errorCount > 0)
         checkForUncaughtErrors();
      return m_result;
   }

   /**
    * Resolve the calls by name against the functions in scope: the built-ins, the imported and the
    * declared functions. XPST0017 for a call that matches none, unless undeclared functions are allowed.
    */
   void resolveCalls() {
      for (FirstOrderExpression call : m_unresolvedCalls) {
         QNameToken name = call.getOperatorName();
         int arity = call.getArguments().size();
         try {
            Operator op = m_origCtx.getOperatorManager().getOperator(name, arity);
            if (op != null) {
               call.setOperator(op);
               convertArguments(call);
            }
            else if (!m_origCtx.getUndeclaredFunctionUse())
               reportRecoverableError(null, XQueryStaticException.BAD_FN_QNAME_OR_ARITY.create(
                     call.getSourceLocation(), name.canonicalString(), String.valueOf(arity)));
         } catch (XQueryException x) {
            reportRecoverableError(null, x);
         }
      }
      m_unresolvedCalls.clear();
   }

   /** Apply the setters and imports of the prolog once, before the first variable or function. */
   void applyPrologItems() {
      if (!m_prologItemsApplied) {
         m_prologItemsApplied = true;
         applyPendingPrologItems();
      }
   }

   void error(Tree t, XQueryException x) {
      reportRecoverableError(t, addSourceLocationTo(x, t));
   }

   Expression call(XQueryAST t, Operator op, List<Expression> args) {
      FirstOrderExpression e = FirstOrderExpression.createNewFunctionCall(currentContext(), op, args);
      setExprAndLoc(t, e);
      convertArguments(e);
      return e;
   }

   /**
    * The function conversion rules: each argument whose parameter type is atomic is atomized,
    * its untyped values cast to that type, numbers and URIs promoted; every argument is matched
    * against its parameter type (item type and occurrence).
    */
   void convertArguments(FirstOrderExpression call) {
      Signature sig = call.getOperator().getSignature();
      int n = sig != null ? sig.getArity() : 0;
      List<Expression> args = call.getArguments();
      for (int i = 0; n > 0 && i < args.size(); i++) {
         XQueryType type = sig.getInputType(Math.min(i, n - 1));
         if (type == null)
            continue;
         // a function of an imported module: its parameter type as this module knows it
         if (!call.getOperator().isBaseOperator() && CompilerTools.isForeignContext(call.getContext(), call.getOperator().getContext())) {
            XQueryType local = CompilerTools.findByForeignType(call.getContext().getTypeManager(), type);
            if (local != null)
               type = local;
         }
         Expression arg = args.get(i);
         if (arg.getSourceLocation() == null)
            arg.setSourceLocation(call.getSourceLocation());
         Expression converted = XQueryNormalizer.normalizeToDeclaredTypeImpl(arg, type,
               untypedOperandTarget(call.getOperator()), false);
         if (converted != arg)
            call.setArgument(i, converted);
      }
   }

   static final List<Operator> UNTYPED_TO_DOUBLE = java.util.Arrays.asList(CompilerConstants.SUM,
         CompilerConstants.SUM2, CompilerConstants.AVG, CompilerConstants.MIN, CompilerConstants.MIN2,
         CompilerConstants.MAX, CompilerConstants.MAX2);
   static final List<Operator> VALUE_COMPARISONS = java.util.Arrays.asList(CompilerConstants.VALUE_EQUAL,
         CompilerConstants.VALUE_NOT_EQUAL, CompilerConstants.VALUE_LESS_THEN, CompilerConstants.VALUE_LESS_EQUAL,
         CompilerConstants.VALUE_GREATER_THEN, CompilerConstants.VALUE_GREATER_EQUAL);

   /**
    * The type the untyped operands of op are cast to: xs:double for arithmetic and the aggregates,
    * xs:string for value comparisons; null for the others (general comparisons convert by the
    * other operand's type later).
    */
   static XQueryType untypedOperandTarget(Operator op) {
      if (UNTYPED_TO_DOUBLE.contains(op) || op instanceof BaseOperator && ((BaseOperator) op).genericArithmeticOperator())
         return XQueryType.DOUBLE;
      return VALUE_COMPARISONS.contains(op) ? XQueryType.STRING : null;
   }

   Expression call(XQueryAST t, Operator op, Expression... args) {
      List<Expression> l = new ArrayList<Expression>(args.length);
      Collections.addAll(l, args);
      return call(t, op, l);
   }

   Expression constant(XQueryAST t, AtomicToken tok) {
      Expression e = new ConstantExpression(currentContext(), tok);
      setExprAndLoc(t, e);
      return e;
   }

   Expression stringConstant(XQueryAST t, String s) {
      return constant(t, currentContext().getTokenFactory().createString(s));
   }

   Expression emptySequence(XQueryAST t) {
      Expression e = CompilerTools.generateEmptySeqExpr(currentContext());
      setExprAndLoc(t, e);
      return e;
   }

   /** The comma operator: a single expression stays as it is. */
   Expression sequence(XQueryAST t, List<Expression> l) {
      if (l.isEmpty())
         return emptySequence(t);
      if (l.size() == 1)
         return l.get(0);
      return call(t, CompilerConstants.CONCATENATE, l);
   }

   Expression literal(XQueryAST t) {
      TokenFactory tf = currentContext().getTokenFactory();
      String text = t.getText();
      try {
         switch (t.getType()) {
         case INTEGER_LITERAL:
            return constant(t, tf.createInteger(new BigInteger(text)));
         case DECIMAL_LITERAL:
            return constant(t, tf.createDecimal(new BigDecimal(text)));
         case DOUBLE_LITERAL:
            return constant(t, tf.createDouble(Double.parseDouble(text)));
         default:
            return stringConstant(t, text);
         }
      } catch (NumberFormatException x) {
         error(t, XQueryStaticException.INVAL_EXPR.create(text));
         return createCompileErrorExpression();
      }
   }

   /** Resolve a lexical QName in the current namespace scope. */
   QNameToken resolveQName(XQueryAST t, char mode) {
      String name = t.getText();
      try {
         return currentContext().getNamespaceContext().resolveQName(name, mode);
      } catch (XQueryException x) {
         error(t, x);
         return currentContext().getTokenFactory().createQName(CompilerTools.extractLocalFromQname(name));
      }
   }

   NameTest nameTestFor(QNameToken q) {
      if (q.hasURI() && q.getURI().length() > 0)
         return new NameTest(0, q.getURI(), q.getName());
      return new NameTest(4, null, q.getName());
   }

   /** A name test of a step, a catch clause or a kind test: QNAME, "*", "p:*" or "*:n". */
   NameTest nameTest(XQueryAST t, char mode) {
      switch (t.getType()) {
      case WILDCARD:
         return new NameTest(3, null, null);
      case NCNAME_STAR: {
         String prefix = CompilerTools.extractPrefixFromNCNameColonStar(t.getText());
         NamespaceBinding b = currentContext().getNamespaceContext().getNamespace(prefix, '\0');
         String uri = b == null ? null : b.getURI();
         if (uri == null) {
            error(t, XQueryStaticException.BAD_QNAME_PREFIX.create(prefix, t.getText()));
            uri = "";
         }
         return new NameTest(1, uri, null);
      }
      case STAR_NCNAME:
         return new NameTest(2, null, CompilerTools.extractLocalFromStarColonNCName(t.getText()));
      default:
         return nameTestFor(resolveQName(t, mode));
      }
   }

   /** Look up a named type; the error given as unknown if there is none. */
   XQueryType findType(XQueryAST t, XQueryStaticException unknown) {
      QNameToken q = resolveQName(t, NS_DEFAULT_ELEMENT);
      XQueryType type = currentContext().getTypeManager().findType(q);
      if (type == null) {
         error(t, unknown.create(t.getText()));
         return XQueryType.ANYATOMICTYPE;
      }
      return type;
   }

   XQueryType withOccurrence(XQueryType type, XQueryAST occ) {
      if (occ == null)
         return type;
      switch (occ.getType()) {
      case OI_QUESTION:
         return XQueryType.of(type, XQueryType.QUANT_QUES);
      case OI_STAR:
         return XQueryType.of(type, XQueryType.QUANT_STAR);
      default:
         return XQueryType.of(type, XQueryType.QUANT_PLUS);
      }
   }

   XQueryType elementType(NameTest name, XQueryType content, boolean nillable) {
      if (name == null && content == null)
         return XQueryType.ANYELEMENT;
      if (name == null)
         name = new NameTest(3, null, null);
      return XQueryType.of(XQueryTypeElementNode.of(name, false, nillable,
            XQueryTypeReference.of(content != null ? content : XQueryType.ANYTYPE), null),
            currentContext().getTypeManager());
   }

   XQueryType attributeType(NameTest name, XQueryType content) {
      if (name == null && content == null)
         return XQueryType.ANYATTRIBUTE;
      if (name == null)
         name = new NameTest(3, null, null);
      return XQueryType.of(XQueryTypeAttributeNode.of(name, false,
            XQueryTypeReference.of(content != null ? content : XQueryType.ANYATOMICTYPE)),
            currentContext().getTypeManager());
   }

   /** schema-element(N), schema-attribute(N): the type of the global declaration of N in the imported schemas. */
   XQueryType declaredType(XQueryAST t, QNameToken name, boolean element) {
      XQueryType type = element ? currentContext().getTypeManager().findElement(name)
            : currentContext().getTypeManager().findAttribute(name);
      if (type == null) {
         error(t, XQueryStaticException.STATIC_NAME_NOT_FOUND.create(t.getText()));
         return element ? XQueryType.ANYELEMENT : XQueryType.ANYATTRIBUTE;
      }
      return type;
   }

   /** The type of the content a declared element or attribute type gives its nodes, null if none. */
   static XQueryType declaredContent(XQueryType declared) {
      final XQueryType[] content = new XQueryType[1];
      declared.visit(new XQueryTypeNode.Visitor() {
         public XQueryTypeNode visit(XQueryTypeNode tn, int level) {
            if (tn instanceof XQueryTypeElementOrAttributeNode
                  && ((XQueryTypeElementOrAttributeNode) tn).specifier() instanceof XQueryTypeReference)
               content[0] = ((XQueryTypeReference) ((XQueryTypeElementOrAttributeNode) tn).specifier()).toType();
            return tn;
         }
         public boolean stop() {
            return content[0] != null;
         }
      });
      return content[0];
   }

   XQueryType documentType(XQueryAST t, XQueryType element) {
      if (element == null)
         return XQueryType.DOCUMENT;
      try {
         return XQueryType.of(XQueryTypeDocumentNode.of(element), currentContext().getTypeManager());
      } catch (XQueryException x) {
         error(t, x);
         return XQueryType.DOCUMENT;
      }
   }

   XQueryType piType(XQueryAST name) {
      if (name == null)
         return XQueryType.ANYPI;
      return XQueryType.of(XQueryTypePINode.of(new NameTest(4, null, name.getText().trim())),
            currentContext().getTypeManager());
   }

   // **** VARIABLES ****

   /** Open a scope and declare a variable in it; the caller closes the scope with popContext(). */
   void declare(XQueryAST t, Variable v) {
      pushContext();
      v.setSourceLocation(createLocation(t));
      addVariable(currentContext(), v, t);
   }

   void popContexts(int n) {
      for (int i = 0; i < n; i++)
         popContext();
   }

   Expression variableRef(XQueryAST t, XQueryAST name) {
      QNameToken q = resolveQName(name, NS_NO_DEFAULT);
      Variable v = currentContext().getVariable(q);
      if (v == null) {
         error(t, XQueryStaticException.STATIC_NAME_NOT_FOUND.create("$" + name.getText()));
         return createCompileErrorExpression();
      }
      Expression e = v.createRef(currentContext(), createLocation(t));
      setExprAndLoc(t, e);
      return e;
   }

   /**
    * Add the group by clause for the given keys and rebind the variables: the keys by their own
    * name, every other variable bound by the clauses so far to its values in the group (a field of
    * the partition's tuples). Returns the number of scopes opened.
    */
   int groupBy(XQueryAST t, List<GeneralFLWGDORExpression.Clause> clauses, List<ForLetVariable> keys) {
      Context ctx = currentContext();
      List<Variable> members = new ArrayList<Variable>();
      List<Expression> inputs = new ArrayList<Expression>();
      for (Variable v : CompilerTools.getClauseListSchema(clauses)) {
         boolean isKey = false;
         for (ForLetVariable k : keys)
            isKey |= k.getName().equals(v.getName());
         if (!isKey && ctx.getVariable(v.getName()) == v) {
            members.add(v);
            inputs.add(v.createRef(ctx));
         }
      }
      PartitionVariable partition = new PartitionVariable(ctx, inputs);
      partition.setSourceLocation(createLocation(t));
      clauses.add(new GeneralFLWGDORExpression.GroupbyClause(keys, new ArrayList<ForLetVariable>(), partition, false));

      int scopes = 0;
      for (ForLetVariable k : keys) {
         declare(t, k);
         scopes++;
      }
      for (int i = 0; i < members.size(); i++) {
         ForLetVariable tuple = new ForLetVariable(ctx, partition.createRef(ctx), Variable.FOR);
         List<GeneralFLWGDORExpression.Clause> l = new ArrayList<GeneralFLWGDORExpression.Clause>();
         l.add(new GeneralFLWGDORExpression.ForClause(tuple, null));
         Expression values = new GeneralFLWGDORExpression(ctx, l,
               CompilerTools.buildGetFieldValueExpression(ctx, i, tuple.createRef(ctx)));
         setExprAndLoc(t, values);
         ForLetVariable member = new ForLetVariable(ctx, members.get(i).getName(), values, Variable.LET);
         clauses.add(new GeneralFLWGDORExpression.LetClause(member));
         declare(t, member);
         scopes++;
      }
      return scopes;
   }

   // **** PATHS ****

   static Operator axisOperator(int axis) {
      switch (axis) {
      case CHILD_AXIS: return CompilerConstants.CHILDREN;
      case DESCENDANT_AXIS: return CompilerConstants.DESCENDANT;
      case ATTRIBUTE_AXIS: return CompilerConstants.ATTRIBUTES;
      case SELF_AXIS: return CompilerConstants.SELF;
      case DESCENDANT_OR_SELF_AXIS: return CompilerConstants.DESCENDANT_OR_SELF;
      case FOLLOWING_SIBLING_AXIS: return CompilerConstants.FOLLOW_SIBLING;
      case FOLLOWING_AXIS: return CompilerConstants.FOLLOWING;
      case PARENT_AXIS: return CompilerConstants.PARENT;
      case ANCESTOR_AXIS: return CompilerConstants.ANCESTOR;
      case PRECEDING_SIBLING_AXIS: return CompilerConstants.PRECEDING_SIBLING;
      case PRECEDING_AXIS: return CompilerConstants.PRECEDING;
      default: return CompilerConstants.ANCESTOR_OR_SELF;
      }
   }

   /**
    * Start the step "input/step": the step is compiled with the context item, position and size
    * bound to each item of the input. Returns the variables for endStep.
    */
   Object[] beginStep(XQueryAST t, Expression input) {
      Context ctx = currentContext();
      TypeMatchExpression nodes = new TypeMatchExpression(ctx, input, XQueryType.NODE_STAR);
      nodes.setErrors(XQueryTypeException.STEP_EXPR_CONTAINS_ATOMIC); // E1 of E1/E2 must be nodes
      setExprAndLoc(t, nodes);
      input = nodes;
      ForLetVariable dot = new ForLetVariable(ctx, CompilerConstants.DOT_VAR, input, Variable.FOR);
      CountVariable pos = new CountVariable(ctx, CompilerConstants.POSITION_VAR);
      ForLetVariable last = new ForLetVariable(ctx, CompilerConstants.LAST_VAR,
            FirstOrderExpression.createNewFunctionCall(ctx, CompilerConstants.COUNT, newArgs(input)), Variable.LET);
      XQuerySourceLocation sl = createLocation(t);
      dot.setSourceLocation(sl);
      pos.setSourceLocation(sl);
      last.setSourceLocation(sl);
      pushContext();
      addVariable(currentContext(), dot, t);
      addVariable(currentContext(), pos, t);
      addVariable(currentContext(), last, t);
      return new Object[] { input, dot, pos, last };
   }

   /**
    * End the step begun by beginStep: "for dot at pos in input return step", with the size bound
    * only where the step uses it; the result is put in document order without duplicates (the
    * optimizer drops both where the step returns atomic values).
    */
   Expression endStep(XQueryAST t, Object[] vars, Expression step) {
      popContext();
      Context ctx = currentContext();
      Expression input = (Expression) vars[0];
      ForLetVariable dot = (ForLetVariable) vars[1];
      CountVariable pos = (CountVariable) vars[2];
      ForLetVariable last = (ForLetVariable) vars[3];
      List<GeneralFLWGDORExpression.Clause> clauses = new ArrayList<GeneralFLWGDORExpression.Clause>();

      if (step.getFreeVariables().contains(last)) {
         ForLetVariable seq = new ForLetVariable(ctx, CompilerConstants.SEQ_VAR, input, Variable.LET);
         seq.setSourceLocation(dot.getSourceLocation());
         dot.setSequence(seq.createRef(ctx));
         last.setSequence(FirstOrderExpression.createNewFunctionCall(ctx, CompilerConstants.COUNT,
               newArgs(seq.createRef(ctx))));
         clauses.add(new GeneralFLWGDORExpression.LetClause(seq));
         clauses.add(new GeneralFLWGDORExpression.ForClause(dot, pos));
         clauses.add(new GeneralFLWGDORExpression.LetClause(last));
      } else if (step.getFreeVariables().contains(pos) || m_origCtx.isDebuggerMode())
         clauses.add(new GeneralFLWGDORExpression.ForClause(dot, pos));
      else
         clauses.add(new GeneralFLWGDORExpression.ForClause(dot, null));

      Expression path = new GeneralFLWGDORExpression(ctx, clauses, step);
      setExprAndLoc(t, path);
      return docOrder(t, path);
   }

   /** The nodes of e in document order without duplicates, as paths and set operators return them. */
   Expression docOrder(XQueryAST t, Expression e) {
      return call(t, CompilerConstants.DISTINCT_UNSORTED, call(t, CompilerConstants.SORT_DOCORDER, e));
   }

   /** input//step is input/descendant-or-self::node()/step: the middle step is added to the input. */
   Expression descendantsOf(XQueryAST t, Expression input) {
      Object[] vars = beginStep(t, input);
      Expression dos = kindTestExpr(t, CompilerConstants.DESCENDANT_OR_SELF, NodeTypeTest.NODE_TEST, null);
      return endStep(t, vars, dos);
   }

   /** Start a predicate over input: the predicate sees the context item, position and size. */
   Object[] beginFilter(XQueryAST t, Expression input) {
      Context ctx = currentContext();
      XQuerySourceLocation sl = createLocation(t);
      ForLetVariable seq = new ForLetVariable(ctx, CompilerConstants.SEQ_VAR, input, Variable.LET);
      ForLetVariable dot = new ForLetVariable(ctx, CompilerConstants.DOT_VAR, seq.createRef(ctx), Variable.FOR);
      CountVariable pos = new CountVariable(ctx, CompilerConstants.POSITION_VAR);
      ForLetVariable last = new ForLetVariable(ctx, CompilerConstants.LAST_VAR,
            FirstOrderExpression.createNewFunctionCall(ctx, CompilerConstants.COUNT, newArgs(seq.createRef(ctx))),
            Variable.LET);
      seq.setSourceLocation(sl);
      dot.setSourceLocation(sl);
      pos.setSourceLocation(sl);
      last.setSourceLocation(sl);
      pushContext();
      addVariable(currentContext(), dot, t);
      addVariable(currentContext(), pos, t);
      addVariable(currentContext(), last, t);
      return new Object[] { seq, dot, pos, last };
   }

   Expression endFilter(XQueryAST t, Object[] vars, Expression predicate) {
      popContext();
      Expression e = new FilterExpression(currentContext(), (ForLetVariable) vars[0], (ForLetVariable) vars[1],
            (ForLetVariable) vars[3], (CountVariable) vars[2], predicate);
      setExprAndLoc(t, e);
      return e;
   }

   static List<Expression> newArgs(Expression... args) {
      List<Expression> l = new ArrayList<Expression>(args.length);
      Collections.addAll(l, args);
      return l;
   }

   // **** CONSTRUCTORS ****

   Expression construct(XQueryAST t, char kind, List<Expression> content) {
      Expression e = new NodeConstructor(currentContext(), kind, content);
      setExprAndLoc(t, e);
      return e;
   }

   /** The fn functions whose last argument defaults to the context item, by that argument's position. */
   static final java.util.Map<String, Integer> CONTEXT_ITEM_DEFAULTS = new java.util.HashMap<String, Integer>();
   static {
      // XQuery 1.0 has no data(), node-name(), document-uri() or nilled()
      for (String f : new String[] { "string", "number", "string-length", "normalize-space", "name",
            "local-name", "namespace-uri", "root", "base-uri" })
         CONTEXT_ITEM_DEFAULTS.put(f, Integer.valueOf(0));
      for (String f : new String[] { "lang", "id", "idref", "element-with-id" })
         CONTEXT_ITEM_DEFAULTS.put(f, Integer.valueOf(1));
   }

   /**
    * A call of an fn function that leaves out its context item argument (string(), name(),
    * lang("en"), ...) gets the context item, where no function takes the shorter argument list.
    */
   void addContextItemArgument(XQueryAST t, String name, List<Expression> args) throws XQueryException {
      QNameToken q = resolveFunctionQName(name);
      Integer arity = CONTEXT_ITEM_DEFAULTS.get(q.getName());
      if (arity == null || arity.intValue() != args.size() || !FN_NAMESPACE.equals(q.getURI())
            || currentContext().getOperatorManager().getOperator(q, args.size()) != null)
         return;
      args.add(searchContextItem(t));
   }

   /** A call by name of a function of the fn namespace, resolved with the other calls. */
   Expression fnCall(XQueryAST t, String local, Expression... args) {
      FirstOrderExpression e = FirstOrderExpression.createUnresolvedFunctionCall(currentContext(),
            currentContext().getTokenFactory().createQName(local, FN_NAMESPACE, "fn"), newArgs(args));
      setExprAndLoc(t, e);
      m_unresolvedCalls.add(e);
      return e;
   }

   /**
    * The value of a direct attribute from its parts (literal strings and enclosed expressions):
    * a single part as it is; several joined, the atomized items of each enclosed expression
    * separated by a space.
    */
   Expression attributeValue(XQueryAST t, List<Expression> parts) {
      if (parts.size() == 1)
         return parts.get(0);
      Context ctx = currentContext();
      List<Expression> strings = new ArrayList<Expression>(parts.size());
      for (Expression p : parts) {
         if (p instanceof ConstantExpression) {
            strings.add(p);
            continue;
         }
         ForLetVariable item = new ForLetVariable(ctx, fnCall(t, "data", p), Variable.FOR);
         List<GeneralFLWGDORExpression.Clause> l = new ArrayList<GeneralFLWGDORExpression.Clause>();
         l.add(new GeneralFLWGDORExpression.ForClause(item, null));
         Expression each = new GeneralFLWGDORExpression(ctx, l, fnCall(t, "string", item.createRef(ctx)));
         setExprAndLoc(t, each);
         strings.add(fnCall(t, "string-join", each, stringConstant(t, " ")));
      }
      return fnCall(t, "concat", strings.toArray(new Expression[strings.size()]));
   }

   /**
    * Add a run of literal element content as a text node and empty the buffer; a run of white space
    * only, written as such (boundary), is dropped under boundary-space strip.
    */
   void addText(List<Expression> content, XQueryAST t, StringBuilder text, boolean boundary) {
      if (text.length() == 0)
         return;
      if (!(boundary && isBoundaryWhitespace(text.toString()))) {
         List<Expression> l = new ArrayList<Expression>(1);
         l.add(stringConstant(t, text.toString()));
         content.add(construct(t, NodeConstructor.TEXT, l));
      }
      text.setLength(0);
   }

   /** True if the text holds only white space, which boundary-space strip removes from element content. */
   boolean isBoundaryWhitespace(String text) {
      if (m_origCtx.getBoundarySpacePolicy() == BoundarySpacePolicy.PRESERVE)
         return false;
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         if (c != ' ' && c != '\t' && c != '\n' && c != '\r')
            return false;
      }
      return true;
   }

   /**
    * Open the namespace scope of a direct element constructor: its namespace declaration
    * attributes are in scope for its name, its attributes and its content.
    */
   void openElementScope(XQueryAST attrs) {
      m_curCtx = new Context(m_curCtx, Context.INIT_OPT_SHARE_SCHEMA | Context.INIT_OPT_ACTIVE_NAMESPACES);
      if (attrs == null)
         return;
      java.util.Set<String> declared = new java.util.HashSet<String>();
      for (int i = 0; i < attrs.getChildCount(); i++) {
         XQueryAST a = attrs.getChild(i);
         if (a.getType() != DIR_ATTRIBUTE_NAMESPACE)
            continue;
         String name = a.getChild(0).getText();
         StringBuilder uri = new StringBuilder();
         XQueryAST value = a.getChildCount() > 1 ? a.getChild(1) : null;
         for (int j = 0; value != null && j < value.getChildCount(); j++) {
            XQueryAST part = value.getChild(j);
            if (part.getType() == ENCLOSED_EXPR)
               error(part, XQueryStaticException.NS_DECL_ATTR_NOT_STRING.create());
            else
               uri.append(part.getText());
         }
         int colon = name.indexOf(':');
         String prefix = colon < 0 ? null : name.substring(colon + 1);
         if (!declared.add(colon < 0 ? "" : prefix))
            error(a, XQueryStaticException.DUP_NS_ATTS_DECL.create());
         if (prefix == null)
            m_curCtx.setDefaultElementNamespace(uri.toString());
         else {
            XQueryException x = XML_PREFIX.equals(prefix) && XML_URI.equals(uri.toString()) ? null
                  : checkNamespaceDeclaration(prefix, uri.toString());
            if (x == null && uri.length() == 0)
               x = XQueryStaticException.EMPTY_NAMESPACE_DECL.create();
            if (x != null)
               error(a, x);
            m_curCtx.getNamespaceContext().addNamespace(prefix, uri.toString());
         }
      }
   }

   // **** PROLOG ****

   void declareGlobalVariable(XQueryAST t, XQueryAST name, XQueryType type, Expression init, boolean assignable) {
      applyPrologItems();
      QNameToken q = resolveQName(name, NS_NO_DEFAULT);
      try {
         checkGlobalVariableName(q);
      } catch (XQueryException x) {
         error(t, x);
      }
      XQuerySourceLocation sl = createLocation(t);
      if (init == null) {
         ExternalVariable ev = createExtVar(q, type != null ? type : XQueryType.ITEM_STAR, assignable);
         ev.setSourceLocation(sl);
         addVariable(m_origCtx, ev, t);
         m_result.addExternalVariable(ev);
      } else {
         ForLetVariable v = new ForLetVariable(m_origCtx, q, init, Variable.LET);
         if (type != null)
            v.setDeclaredType(type);
         v.setGlobal(true);
         v.setAssignable(assignable);
         v.setSourceLocation(sl);
         addVariable(m_origCtx, v, t);
         m_result.addGlobalVariable(v);
      }
   }

   /** Resolve the name of a declared function: unprefixed names are in the default function namespace. */
   QNameToken functionName(XQueryAST t) {
      try {
         QNameToken q = resolveFunctionQName(t.getText());
         checkFunctionName(q);
         return q;
      } catch (XQueryException x) {
         error(t, x);
         return null;
      }
   }

   ParameterVariable declareParameter(XQueryAST t, XQueryAST name, XQueryType type, List<ParameterVariable> params) {
      QNameToken q = resolveQName(name, NS_NO_DEFAULT);
      ParameterVariable p = new ParameterVariable(currentContext(), q, type != null ? type : XQueryType.ITEM_STAR);
      p.setSourceLocation(createLocation(t));
      addVariable(currentContext(), p, t, XQueryStaticException.DUP_FN_PARAM_NAME);
      params.add(p);
      return p;
   }

   void declareFunction(XQueryAST t, QNameToken name, ExpressionCategory category, List<ParameterVariable> params,
         XQueryType returnType, Expression body) {
      if (name == null)
         return;
      if (category == ExpressionCategory.UPDATING && returnType != null)
         error(t, XQueryUpdateException.XUST0028.create());
      List<XQueryType> ptypes = new ArrayList<XQueryType>(params.size());
      for (ParameterVariable p : params)
         ptypes.add(p.getDeclaredType());
      Signature sig = new Signature(ptypes, returnType != null ? returnType : XQueryType.ITEM_STAR);
      try {
         if (body == null) {
            Routine fn = createRoutine(name, sig, category, new ExternalImplementationDetails(m_origCtx),
                  m_optionDecls, createLocation(t));
            m_origCtx.getOperatorManager().addOperator(fn);
            m_result.addExternalFunction(fn);
         } else {
            UserDefinedFunction fn = createUserDefinedFunction(name, sig, category, params, body, createLocation(t));
            m_origCtx.getOperatorManager().addOperator(fn);
            m_result.addFunction(fn);
         }
      } catch (XQueryException x) {
         error(t, x);
      }
   }

   void importDeclaration(XQueryAST t, OXQEntityKind kind, XQueryAST prefix, boolean defaultNs, String uri,
         List<String> locations) {
      if (prefix != null)
         addNamespaceDeclaration(prefix.getText(), prefix, uri, t);
      if (defaultNs) {
         if (m_setDefaultElementNamespace)
            error(t, XQueryStaticException.MULT_DEF_NS_DECL.create());
         m_setDefaultElementNamespace = true;
         m_origCtx.setDefaultElementNamespace(uri);
      }
      if (kind == OXQEntityKind.MODULE && (uri == null || uri.length() == 0))
         error(t, XQueryStaticException.MOD_EMPTY_TARGET_NS.create());
      m_origCtx.addImport(kind, new ImportDeclaration(uri, locations, t));
   }

   XQueryCollator collator(XQueryAST t, String uri) {
      try {
         XQuerySourceLocation sl = createLocation(t);
         if (uri == null)
            return XQueryCollatorFactory.getDefaultCollator(m_origCtx, m_origCtx, sl);
         return XQueryCollatorFactory.getCollatorRelative(uri, m_origCtx, m_origCtx, sl);
      } catch (XQueryException x) {
         error(t, uri == null ? x : XQueryStaticException.UNKNOWN_COLLATION.create(uri));
         return null;
      }
   }

   // **** SCRIPTING ****

   /** Build the UVM routine of an XQSE program: allocate the external variables, then return the body. */
   void buildRoutine(XQueryAST t, Expression body) {
      List<Instruction> instrs = new ArrayList<Instruction>();
      List<MutableVariable> params = new ArrayList<MutableVariable>();
      for (ExternalVariable v : m_result.getExternalVariables())
         if (v instanceof MutableVariable)
            params.add((MutableVariable) v);
      instrs.add(new PAlloc(params));
      if (body != null) {
         oracle.xml.xquery.update.compiler.Return ret =
               new oracle.xml.xquery.update.compiler.Return(new ExpressionHandle(body));
         ret.setSourceLocation(body.getSourceLocation());
         instrs.add(ret);
      }
      addReturnIfNecessary(instrs, getEndSourceLoc(t));
      m_result.m_uvmRoutine = new UVMRoutine(m_origCtx, instrs);
   }
}

// ******************************** MODULES ********************************

mainModule
  : ^(MAIN_MODULE versionDecl? prolog queryBody)
  ;

libraryModule
  : ^(LIBRARY_MODULE versionDecl? moduleDecl prolog)
  ;

xqseModule
  : ^(MAIN_MODULE versionDecl? prolog xqseBody)
  ;

versionDecl
  : ^(VERSION_DECL v=STRING_LITERAL (ENCODING STRING_LITERAL)?)
    {
      String version = $v.text.trim();
      if (!version.equals("1.0") && !version.equals("1.1") && !version.equals("3.0"))
         error($v, XQueryStaticException.VERSION_UNSUP.create(version));
    }
  ;

moduleDecl
  : ^(MODULE_DECL p=QNAME u=STRING_LITERAL)
    {
      m_result.m_moduleNamespaceURI = $u.text;
      if ($u.text.length() == 0)
         error($u, XQueryStaticException.MOD_EMPTY_TARGET_NS.create());
      addNamespaceDeclaration($p.text, $p, $u.text, $u);
    }
  ;

queryBody
  : ^(QUERY_BODY { applyPrologItems(); } e=expr)
    { m_result.m_expression = $e.e; m_endLocation = getEndSourceLoc($start); }
  ;

xqseBody
  : ^(QUERY_BODY { applyPrologItems(); } e=expr)
    {
      m_result.m_expression = $e.e;
      m_endLocation = getEndSourceLoc($start);
      buildRoutine($start, $e.e);
    }
  ;

// ******************************** PROLOG ********************************

prolog
  : ^(PROLOG declaration*) { applyPrologItems(); }
  ;

declaration
  : ^(DEFAULT_NAMESPACE_DECL k=(ELEMENT|FUNCTION) u=STRING_LITERAL)
    {
      if ($k.type == ELEMENT) {
         if (m_setDefaultElementNamespace)
            error($start, XQueryStaticException.MULT_DEF_NS_DECL.create());
         m_setDefaultElementNamespace = true;
         m_origCtx.setDefaultElementNamespace($u.text);
      } else {
         if (m_setDefaultFunctionNamespace)
            error($start, XQueryStaticException.MULT_DEF_NS_DECL.create());
         m_setDefaultFunctionNamespace = true;
         m_origCtx.setDefaultFunctionNamespace($u.text);
      }
    }
  | ^(NAMESPACE_DECL p=QNAME u=STRING_LITERAL)
    { addNamespaceDeclaration($p.text, $p, $u.text.length() == 0 ? null : $u.text, $u); }
  | ^(XMLSPACE_DECL m=(PRESERVE|STRIP))
    {
      if (m_setBoundarySpace)
         error($start, XQueryStaticException.MULT_BOUNDARY_SPACE_DECL.create());
      m_setBoundarySpace = true;
      m_origCtx.setBoundarySpacePolicy($m.type == PRESERVE ? BoundarySpacePolicy.PRESERVE : BoundarySpacePolicy.STRIP);
    }
  | ^(DEFAULT_COLLATION_DECL u=STRING_LITERAL)
    {
      if (m_setDefaultCollation)
         error($start, XQueryStaticException.BAD_OR_MULTIPLE_COLLATIONS.create($u.text));
      m_setDefaultCollation = true;
      try {
         String uri = resolveAgainstBaseURI($u.text).serialize();
         try {
            XQueryCollatorFactory.getCollatorRelative(uri, m_origCtx, m_origCtx, createLocation($u));
         } catch (XQueryException x) {
            throw XQueryStaticException.BAD_OR_MULTIPLE_COLLATIONS.create($u.text);
         }
         m_origCtx.setDefaultCollation(uri);
      } catch (XQueryException x) {
         error($u, x);
      }
    }
  | ^(BASE_URI_DECL u=STRING_LITERAL)
    {
      if (m_setBaseUri)
         error($start, XQueryStaticException.DUP_BASE_URI.create());
      m_setBaseUri = true;
      try {
         m_origCtx.setBaseURIContent(resolveAgainstBaseURI($u.text));
      } catch (XQueryException x) {
         error($u, x);
      }
    }
  | ^(CONSTRUCTION_DECL m=(PRESERVE|STRIP))
    {
      if (m_setConstructionMode)
         error($start, XQueryStaticException.MULT_CONST_DECL.create());
      m_setConstructionMode = true;
      m_origCtx.setConstructionMode($m.type == PRESERVE ? ConstructionMode.PRESERVE : ConstructionMode.STRIP);
    }
  | ^(DEFAULT_ORDERING_DECL m=(ORDERED|UNORDERED))
    {
      if (m_setOrdering)
         error($start, XQueryStaticException.MULT_DEF_ORDER_DECL.create());
      m_setOrdering = true;
      m_origCtx.setOrdering($m.type == ORDERED ? Ordering.ORDERED : Ordering.UNORDERED);
    }
  | ^(DEFAULT_EMPTY_ORDERING m=(GREATEST|LEAST))
    {
      if (m_setEmptyOrder)
         error($start, XQueryStaticException.MULTIPLE_DEFAULT_EMPTY_ORDER_DECLS.create());
      m_setEmptyOrder = true;
      m_origCtx.setDefaultOrderForEmptySequences($m.type == GREATEST ? EmptyOrder.GREATEST : EmptyOrder.LEAST);
    }
  | ^(COPYNS_DECL p=(PRESERVE|NOPRESERVE) i=(INHERIT|NOINHERIT))
    {
      if (m_setCopyNamespacesMode)
         error($start, XQueryStaticException.DUP_COPY_NS.create());
      m_setCopyNamespacesMode = true;
      m_origCtx.setCopyNamespacesMode(CopyNamespacesMode.valueOf($p.type == PRESERVE, $i.type == INHERIT));
    }
  | ^(REVALIDATION_DECL m=(STRICT|LAX|SKIP))
    {
      try {
         m_origCtx.setRevalidationMode($m.type == STRICT ? RevalidationMode.STRICT
               : $m.type == LAX ? RevalidationMode.LAX : RevalidationMode.SKIP);
      } catch (XQueryException x) {
         error($start, x);
      }
    }
  | ^(OPTION_DECL n=QNAME v=STRING_LITERAL)
    { setOptionDecl($n.text, $v.text, $start); }
  | importDecl
  | varDecl
  | functionDecl
  ;

importDecl
@init { XQueryAST prefix = null; boolean dflt = false; List<String> locations = new ArrayList<String>(); }
  : ^(k=(SCHEMA_IMPORT|MODULE_IMPORT)
       ( ^(NAMESPACE p=QNAME { prefix = $p; }) | DEFAULT { dflt = true; } )?
       u=STRING_LITERAL
       ( ^(AT (l=STRING_LITERAL { locations.add($l.text); })+) )?
     )
    {
      importDeclaration($start, $k.type == SCHEMA_IMPORT ? OXQEntityKind.SCHEMA : OXQEntityKind.MODULE,
            prefix, dflt, $u.text, locations);
    }
  ;

varDecl
@init { XQueryType type = null; Expression init = null; boolean assignable = m_xqseMode; }
  : ^(VAR_DECL (ASSIGNABLE { assignable = true; } | UNASSIGNABLE { assignable = false; })? n=QNAME (td=typeDeclaration { type = $td.type; })?
       ( EXTERNAL | { applyPrologItems(); } e=expr { init = $e.e; } ) )
    { declareGlobalVariable($start, $n, type, init, assignable); }
  ;

functionDecl
@init {
   ExpressionCategory category = ExpressionCategory.SIMPLE;
   List<ParameterVariable> params = new ArrayList<ParameterVariable>();
   XQueryType returnType = null;
   Expression body = null;
   QNameToken name = null;
}
  : ^(FUNCTION_DECL
       ( UPDATING { category = ExpressionCategory.UPDATING; }
       | SEQUENTIAL { category = ExpressionCategory.SEQUENTIAL; }
       | SIMPLE )?
       n=QNAME { applyPrologItems(); name = functionName($n); pushContext(); }
       ^(PARAM_LIST (param[params])*)
       (td=typeDeclaration { returnType = $td.type; })?
       ( EXTERNAL
       | ^(ENCLOSED_EXPR (e=expr { body = $e.e; })?) { if (body == null) body = emptySequence($start); }
       )
     )
    {
      popContext();
      declareFunction($start, name, category, params, returnType, body);
    }
  ;

param[List<ParameterVariable> params]
@init { XQueryType type = null; }
  : ^(PARAM n=QNAME (td=typeDeclaration { type = $td.type; })?)
    { declareParameter($start, $n, type, $params); }
  ;

// ******************************** TYPES ********************************

typeDeclaration returns [XQueryType type]
  : ^(TYPE_DECLARATION st=sequenceType) { $type = $st.type; }
  ;

sequenceType returns [XQueryType type]
  : ^(SEQUENCE_TYPE
       ( EMPTY { $type = XQueryType.EMPTY_SEQ; }
       | it=itemType (o=(OI_QUESTION|OI_STAR|OI_PLUS))? { $type = withOccurrence($it.type, $o); }
       ) )
  ;

itemType returns [XQueryType type]
  : ^(ITEM_TYPE n=QNAME)
    {
      $type = findType($n, XQueryStaticException.NOT_ATOMIC_TYPE);
      if (!$type.isAtomicSimple())
         error($n, XQueryStaticException.NOT_ATOMIC_TYPE.create($n.getText()));
    }
  | ITEM { $type = XQueryType.ITEM; }
  | k=kindTest { $type = $k.type; }
  ;

singleType returns [XQueryType type]
  : ^(SINGLE_TYPE n=QNAME q=OI_QUESTION?)
    {
      $type = findType($n, XQueryStaticException.NOT_ATOMIC_TYPE);
      if (!$type.isAtomicSimple()) {
         error($n, XQueryStaticException.NOT_ATOMIC_TYPE.create($n.getText()));
         $type = XQueryType.ANYATOMICTYPE;
      } else if ($type.equals(XQueryType.ANYATOMICTYPE) || $type.equals(XQueryType.NOTATION)) {
         error($n, XQueryStaticException.INVALID_TARGET_TYPE_FOR_CAST.create($n.getText()));
      }
      if ($q != null)
         $type = XQueryType.of($type, XQueryType.QUANT_QUES);
    }
  ;

/** A kind test, as a type and as the parts of a node test. */
kindTest returns [XQueryType type, NodeTypeTest kind, QNameToken name, XQueryType content, boolean disallowNilled]
@init { NameTest nt = null; boolean nillable = false; }
  : ANY_KIND_TEST { $type = XQueryType.NODE; $kind = NodeTypeTest.NODE_TEST; }
  | TEXT_TEST { $type = XQueryType.TEXT; $kind = NodeTypeTest.TEXT_TEST; }
  | COMMENT_TEST { $type = XQueryType.COMMENT; $kind = NodeTypeTest.COMMENT_TEST; }
  | ^(PI_TEST (n=(QNAME|STRING_LITERAL))?)
    {
      $type = piType($n);
      $kind = NodeTypeTest.PROCINST_TEST;
      if ($n != null)
         $name = currentContext().getTokenFactory().createQName($n.text.trim());
    }
  | ^(DOCUMENT_TEST (e=kindTest)?)
    {
      $type = documentType($start, $e.type);
      $kind = NodeTypeTest.DOCUMENT_TEST;
      $content = $e.type;
    }
  | ^(ELEMENT_TEST
       ( ( n=QNAME { $name = resolveQName($n, NS_DEFAULT_ELEMENT); nt = nameTestFor($name); } | WILDCARD )
         ( tn=QNAME { $content = findType($tn, XQueryStaticException.STATIC_NAME_NOT_FOUND); } (OI_QUESTION { nillable = true; })? )?
       )? )
    {
      $type = elementType(nt, $content, nillable);
      $kind = NodeTypeTest.ELEMENT_TEST;
      $disallowNilled = $content != null && !nillable;
    }
  | ^(ATTRIBUTE_TEST
       ( ( n=QNAME { $name = resolveQName($n, NS_NO_DEFAULT); nt = nameTestFor($name); } | WILDCARD )
         ( tn=QNAME { $content = findType($tn, XQueryStaticException.STATIC_NAME_NOT_FOUND); } )?
       )? )
    {
      $type = attributeType(nt, $content);
      $kind = NodeTypeTest.ATTRIBUTE_TEST;
    }
  | ^(SCHEMA_ELEMENT_TEST n=QNAME)
    {
      $name = resolveQName($n, NS_DEFAULT_ELEMENT);
      $type = declaredType($n, $name, true);
      $kind = NodeTypeTest.ELEMENT_TEST;
      $content = declaredContent($type);
    }
  | ^(SCHEMA_ATTRIBUTE_TEST n=QNAME)
    {
      $name = resolveQName($n, NS_NO_DEFAULT);
      $type = declaredType($n, $name, false);
      $kind = NodeTypeTest.ATTRIBUTE_TEST;
      $content = declaredContent($type);
    }
  ;

// ******************************** EXPRESSIONS ********************************

expr returns [Expression e]
@init { List<Expression> l = new ArrayList<Expression>(); }
@after {
   if ($e == null)
      $e = createCompileErrorExpression();
   setExprAndLoc($start, $e);
   makeDebugStep($e, null);
}
  : ^(EXPR_LIST (a=expr { l.add($a.e); })+) { $e = sequence($start, l); }
  | f=flworExpr { $e = $f.e; }
  | q=quantifiedExpr { $e = $q.e; }
  | ts=typeswitchExpr { $e = $ts.e; }
  | ^(IF_EXPR c=expr t=expr el=expr)
    {
      $e = new IfThenElseExpression(currentContext(), call($start, CompilerConstants.BOOLEFFVALUE, $c.e), $t.e, $el.e);
    }
  | tc=tryCatchExpr { $e = $tc.e; }
  | ^(OR_EXPR a=expr b=expr)
    {
      $e = call($start, CompilerConstants.OR, call($start, CompilerConstants.BOOLEFFVALUE, $a.e),
            call($start, CompilerConstants.BOOLEFFVALUE, $b.e));
    }
  | ^(AND_EXPR a=expr b=expr)
    {
      $e = call($start, CompilerConstants.AND, call($start, CompilerConstants.BOOLEFFVALUE, $a.e),
            call($start, CompilerConstants.BOOLEFFVALUE, $b.e));
    }
  | ^(COMPARISON_EXPR op=comparisonOp a=expr b=expr) { $e = call($start, $op.op, $a.e, $b.e); }
  | ^(RANGE_EXPR a=expr b=expr) { $e = call($start, CompilerConstants.TO, $a.e, $b.e); }
  | ^(ADDITIVE_EXPR o=(PLUS|MINUS) a=expr b=expr)
    { $e = call($start, $o.type == PLUS ? CompilerConstants.GENERIC_ADD : CompilerConstants.GENERIC_MINUS, $a.e, $b.e); }
  | ^(MULTIPLICATIVE_EXPR o=(STAR|DIV|IDIV|MOD) a=expr b=expr)
    {
      Operator mop = $o.type == STAR ? CompilerConstants.GENERIC_MULTIPLY
            : $o.type == DIV ? CompilerConstants.GENERIC_DIVIDE
            : $o.type == IDIV ? CompilerConstants.GENERIC_IDIVIDE : CompilerConstants.GENERIC_MOD;
      $e = call($start, mop, $a.e, $b.e);
    }
  | ^(UNION_EXPR a=expr b=expr)
    { $e = call($start, CompilerConstants.UNION, docOrder($start, $a.e), docOrder($start, $b.e)); }
  | ^(INTERSECT_EXCEPT_EXPR o=(INTERSECT|EXCEPT) a=expr b=expr)
    {
      $e = call($start, $o.type == INTERSECT ? CompilerConstants.INTERSECT : CompilerConstants.EXCEPT,
            docOrder($start, $a.e), docOrder($start, $b.e));
    }
  | ^(INSTANCE_OF_EXPR a=expr st=sequenceType) { $e = new InstanceOfExpression(currentContext(), $a.e, $st.type); }
  | ^(TREAT_EXPR a=expr st=sequenceType) { $e = new TreatExpression(currentContext(), $a.e, $st.type); }
  | ^(CASTABLE_EXPR a=expr s=singleType) { $e = new CastableExpression(currentContext(), $a.e, $s.type); }
  | ^(CAST_EXPR a=expr s=singleType) { $e = new CastExpression(currentContext(), $a.e, $s.type); }
  | ^(UNARY_EXPR o=(PLUS|MINUS) a=expr)
    { $e = call($start, $o.type == PLUS ? CompilerConstants.GENERIC_UNARY_PLUS : CompilerConstants.GENERIC_UNARY_MINUS, $a.e); }
  | ^(VALIDATE_EXPR (m=(LAX|STRICT))? a=expr)
    {
      TypeMatchExpression node = new TypeMatchExpression(currentContext(), $a.e,
            XQueryType.alternateOf(XQueryType.DOCUMENT, XQueryType.ANYELEMENT));
      node.setErrors(XQueryTypeException.NOT_1_DOC_OR_ELEM); // exactly one document or element
      setExprAndLoc($start, node);
      $e = call($start, $m != null && $m.type == LAX ? CompilerConstants.VALIDATE_LAX : CompilerConstants.VALIDATE, node);
    }
  | ^(EXTENSION_EXPR (^(PRAGMA pn=QNAME PRAGMA_CONTENT?)
       {
         // a pragma name has a bound prefix
         if ($pn.text.indexOf(':') < 0)
            error($pn, XQueryStaticException.BAD_QNAME_PREFIX.create("", $pn.text));
         else
            resolveQName($pn, NS_NO_DEFAULT);
       }
     )+ (a=expr { $e = $a.e; })?)
    {
      if ($e == null) {
         error($start, XQueryStaticException.INVALID_EXTENSION.create());
         $e = createCompileErrorExpression();
      }
    }
  | p=pathExpr { $e = $p.e; }
  | rp=relativePath { $e = $rp.e; }
  | ^(AXIS_STEP ax=axis nt=nodeTest[$ax.axisType] { $e = $nt.e; } (pl=predicates[$e] { $e = $pl.e; })?)
  | ^(FILTER_EXPR pr=expr pl=predicates[$pr.e]) { $e = $pl.e; }
  | pe=primaryExpr { $e = $pe.e; }
  | ce=constructor { $e = $ce.e; }
  | u=updateExpr { $e = $u.e; }
  | sx=scriptingExpr { $e = $sx.e; }
  ;

comparisonOp returns [Operator op]
  : EQUAL { $op = CompilerConstants.GENERAL_EQUAL; }
  | NOT_EQUAL { $op = CompilerConstants.GENERAL_NOT_EQUAL; }
  | LESS { $op = CompilerConstants.GENERAL_LESS_THEN; }
  | LESS_EQUAL { $op = CompilerConstants.GENERAL_LESS_EQUAL; }
  | GREATER { $op = CompilerConstants.GENERAL_GREATER_THEN; }
  | GREATER_EQUAL { $op = CompilerConstants.GENERAL_GREATER_EQUAL; }
  | EQ { $op = CompilerConstants.VALUE_EQUAL; }
  | NE { $op = CompilerConstants.VALUE_NOT_EQUAL; }
  | LT { $op = CompilerConstants.VALUE_LESS_THEN; }
  | LE { $op = CompilerConstants.VALUE_LESS_EQUAL; }
  | GT { $op = CompilerConstants.VALUE_GREATER_THEN; }
  | GE { $op = CompilerConstants.VALUE_GREATER_EQUAL; }
  | IS { $op = CompilerConstants.IS_SAME_NODE; }
  | LESS_LESS { $op = CompilerConstants.NODE_BEFORE; }
  | GREATER_GREATER { $op = CompilerConstants.NODE_AFTER; }
  ;

// ******************************** FLWOR ********************************

flworExpr returns [Expression e]
@init {
   List<GeneralFLWGDORExpression.Clause> clauses = new ArrayList<GeneralFLWGDORExpression.Clause>();
   int scopes = 0;
}
  : ^(FLWOR_EXPR
       ( fc=forClause[clauses] { scopes += $fc.scopes; } | lc=letClause[clauses] { scopes += $lc.scopes; } )+
       ( ^(WHERE_CLAUSE w=expr) { clauses.add(new GeneralFLWGDORExpression.WhereClause($w.e)); } )?
       ( gb=groupByClause[clauses] { scopes += $gb.scopes; } )?
       orderByClause[clauses]?
       ^(RETURN_CLAUSE r=expr)
     )
    {
      popContexts(scopes);
      $e = new GeneralFLWGDORExpression(currentContext(), clauses, $r.e);
    }
  ;

forClause[List<GeneralFLWGDORExpression.Clause> clauses] returns [int scopes]
@init { XQueryType type = null; XQueryAST posName = null; $scopes = 0; }
  : ^(FOR_CLAUSE
       ( ^(b=FOR_CLAUSE_EXPR n=QNAME (td=typeDeclaration { type = $td.type; })?
            (^(POSITIONAL_VAR pn=QNAME { posName = $pn; }))? s=expr)
         {
           ForLetVariable v = new ForLetVariable(currentContext(), resolveQName($n, NS_NO_DEFAULT), $s.e, Variable.FOR);
           if (type != null)
              v.setDeclaredType(type);
           declare($b, v);
           $scopes++;
           CountVariable cv = null;
           if (posName != null) {
              cv = new CountVariable(currentContext(), resolveQName(posName, NS_NO_DEFAULT));
              if (cv.getName().equals(v.getName()))
                 error(posName, XQueryStaticException.DUP_VAR_QNAME_IN_FOR_CLAUSE.create(posName.getText()));
              declare(posName, cv);
              $scopes++;
           }
           $clauses.add(new GeneralFLWGDORExpression.ForClause(v, cv));
           type = null;
           posName = null;
         }
       )+ )
  ;

letClause[List<GeneralFLWGDORExpression.Clause> clauses] returns [int scopes]
@init { XQueryType type = null; $scopes = 0; }
  : ^(LET_CLAUSE
       ( ^(b=LET_CLAUSE_ASSIGNMENT n=QNAME (td=typeDeclaration { type = $td.type; })? s=expr)
         {
           ForLetVariable v = new ForLetVariable(currentContext(), resolveQName($n, NS_NO_DEFAULT), $s.e, Variable.LET);
           if (type != null)
              v.setDeclaredType(type);
           declare($b, v);
           $scopes++;
           $clauses.add(new GeneralFLWGDORExpression.LetClause(v));
           type = null;
         }
       )+ )
  ;

/**
 * group by $v, ...: each grouping variable is rebound to its key; the other variables bound by
 * the clauses before are collected per group in a partition and rebound to the sequence of
 * their values in the group.
 */
groupByClause[List<GeneralFLWGDORExpression.Clause> clauses] returns [int scopes]
@init { List<ForLetVariable> keys = new ArrayList<ForLetVariable>(); $scopes = 0; }
  : ^(X_GROUP_BY_CLAUSE
       ( ^(g=X_GROUP_BY_CLAUSE2 n=QNAME STRING_LITERAL?)
         {
           Expression key = variableRef($g, $n);
           ForLetVariable kv = new ForLetVariable(currentContext(), resolveQName($n, NS_NO_DEFAULT), key, Variable.LET);
           kv.setSourceLocation(createLocation($g));
           keys.add(kv);
         }
       )+ )
    {
      $scopes = groupBy($start, $clauses, keys);
    }
  ;

orderByClause[List<GeneralFLWGDORExpression.Clause> clauses]
@init {
   boolean stable = false;
   List<Expression> exprs = new ArrayList<Expression>();
   List<Boolean> directions = new ArrayList<Boolean>();
   List<EmptyOrder> empties = new ArrayList<EmptyOrder>();
   List<XQueryCollator> collations = new ArrayList<XQueryCollator>();
   List<Boolean> clusterOnly = new ArrayList<Boolean>();
}
  : ^(ORDER_BY_CLAUSE (STABLE { stable = true; })?
       ^(ORDER_SPEC_LIST
         ( ^(s=ORDER_SPEC k=expr
              {
                boolean ascending = true;
                EmptyOrder empty = m_origCtx.getDefaultOrderForEmptySequences();
                String collation = null;
              }
              ( ^(ORDER_MODIFIER
                   (d=(ASCENDING|DESCENDING) { ascending = $d.type == ASCENDING; })?
                   (eo=(GREATEST|LEAST) { empty = $eo.type == GREATEST ? EmptyOrder.GREATEST : EmptyOrder.LEAST; })?
                   (c=STRING_LITERAL { collation = $c.text; })?
                ) )?
              {
                exprs.add($k.e);
                directions.add(Boolean.valueOf(ascending));
                empties.add(empty != null ? empty : EmptyOrder.LEAST);
                collations.add(collator($s, collation));
                clusterOnly.add(Boolean.FALSE);
              }
            ) )+
       ) )
    {
      $clauses.add(new GeneralFLWGDORExpression.OrderbyClause(exprs, directions, empties, collations, clusterOnly, stable));
    }
  ;

quantifiedExpr returns [Expression e]
@init { List<ForLetVariable> vars = new ArrayList<ForLetVariable>(); XQueryType type = null; }
  : ^(QUANTIFIED_EXPR q=(SOME|EVERY)
       ( ^(b=QUANTIFIED_EXPR_LIST n=QNAME (td=typeDeclaration { type = $td.type; })? s=expr)
         {
           ForLetVariable v = new ForLetVariable(currentContext(), resolveQName($n, NS_NO_DEFAULT), $s.e, Variable.FOR);
           if (type != null) {
              v.setDeclaredType(type);
              // each item bound must match the declared type
              TypeMatchExpression tm = new TypeMatchExpression(currentContext(), $s.e, XQueryType.of(type.primeType(),
                    XQueryType.quantifierProduct(type.quantifier(), XQueryType.QUANT_STAR)));
              tm.setSourceLocation(createLocation($s.start));
              v.setSequence(tm);
           }
           declare($b, v);
           vars.add(v);
           type = null;
         }
       )+
       p=expr )
    {
      popContexts(vars.size());
      $e = new QuantifiedExpression(currentContext(), vars, call($start, CompilerConstants.BOOLEFFVALUE, $p.e),
            $q.type == EVERY);
    }
  ;

typeswitchExpr returns [Expression e]
@init {
   List<TypeswitchExpression.TypeswitchClause> cases = new ArrayList<TypeswitchExpression.TypeswitchClause>();
   ForLetVariable operand = null;
   XQueryAST name = null;
   ForLetVariable caseVar = null;
}
  : ^(TYPESWITCH_EXPR o=expr
       {
         operand = new ForLetVariable(currentContext(), CompilerTools.newVariableName('\u0001'), $o.e, Variable.LET);
         operand.setSourceLocation(createLocation($start.getChild(0)));
       }
       ^(CASE_CLAUSE_LIST
         ( ^(c=CASE_CLAUSE (n=QNAME { name = $n; })? st=sequenceType
              {
                caseVar = null;
                if (name != null) {
                   caseVar = new ForLetVariable(currentContext(), resolveQName(name, NS_NO_DEFAULT),
                         new TreatExpression(currentContext(), operand.createRef(currentContext()), $st.type),
                         Variable.LET);
                   declare(name, caseVar);
                }
              }
              r=expr )
           {
             Expression body = $r.e;
             if (caseVar != null) {
                popContext();
                List<GeneralFLWGDORExpression.Clause> l = new ArrayList<GeneralFLWGDORExpression.Clause>();
                l.add(new GeneralFLWGDORExpression.LetClause(caseVar));
                body = new GeneralFLWGDORExpression(currentContext(), l, body);
                setExprAndLoc($c, body);
             }
             cases.add(new TypeswitchExpression.TypeswitchClause($st.type, body));
             name = null;
           }
         )+ )
       ^(d=DEFAULT
          (dn=QNAME
            {
              caseVar = new ForLetVariable(currentContext(), resolveQName($dn, NS_NO_DEFAULT),
                    operand.createRef(currentContext()), Variable.LET);
              declare($dn, caseVar);
            }
          )?
          dr=expr )
     )
    {
      Expression body = $dr.e;
      if ($dn != null) {
         popContext();
         List<GeneralFLWGDORExpression.Clause> l = new ArrayList<GeneralFLWGDORExpression.Clause>();
         l.add(new GeneralFLWGDORExpression.LetClause(caseVar));
         body = new GeneralFLWGDORExpression(currentContext(), l, body);
         setExprAndLoc($d, body);
      }
      cases.add(new TypeswitchExpression.TypeswitchClause(XQueryType.ITEM_STAR, body));
      $e = new TypeswitchExpression(currentContext(), operand, cases);
    }
  ;

tryCatchExpr returns [Expression e]
@init {
   List<TryCatchExpression.CatchClause> clauses = new ArrayList<TryCatchExpression.CatchClause>();
   Expression body = null;
}
  : ^(TRY_CATCH_EXPR ^(ENCLOSED_EXPR (b=expr { body = $b.e; })?)
       ( c=catchClause { clauses.add($c.clause); } )+ )
    {
      if (body == null)
         body = emptySequence($start);
      $e = new TryCatchExpression(currentContext(), body, clauses);
    }
  ;

catchClause returns [TryCatchExpression.CatchClause clause]
@init {
   List<NameTest> tests = new ArrayList<NameTest>();
   List<CatchClauseVariable> vars = new ArrayList<CatchClauseVariable>();
   Expression body = null;
}
  : ^(CATCH_CLAUSE
       ( ^(NAME_TEST n=(QNAME|WILDCARD|NCNAME_STAR|STAR_NCNAME)) { tests.add(nameTest($n, NS_NO_DEFAULT)); } )+
       ( ^(CATCH_VARS
            ( v=QNAME
              {
                // the code, description and value of the error
                XQueryType vt = vars.size() == 0 ? XQueryType.QNAME
                      : vars.size() == 1 ? XQueryType.of(XQueryType.STRING, XQueryType.QUANT_QUES) : XQueryType.ITEM_STAR;
                CatchClauseVariable cv = new CatchClauseVariable(currentContext(), resolveQName($v, NS_NO_DEFAULT), vt);
                declare($v, cv);
                vars.add(cv);
              }
            )+ ) )?
       ^(ENCLOSED_EXPR (b=expr { body = $b.e; })?)
     )
    {
      popContexts(vars.size());
      if (body == null)
         body = emptySequence($start);
      $clause = new TryCatchExpression.CatchClause(tests, body, vars);
    }
  ;

// ******************************** PATHS ********************************

pathExpr returns [Expression e]
@init { List<Object> vars = null; }
  : ^(PATH_EXPR
       ( SLASH { vars = compilePathExpr1($start, SLASH); }
       | SLASH_SLASH { vars = compilePathExpr1($start, SLASH_SLASH); }
       )
       (r=expr { $e = compilePathExpr2($start, vars, $r.e); } )?
     )
    {
      if ($r.e == null)
         $e = compilePathExpr2($start, vars, null);
    }
  ;

relativePath returns [Expression e]
@init { Object[] vars = null; }
  : ^(RELATIVE_PATH_EXPR a=expr { $e = $a.e; }
       ( sep=(SLASH|SLASH_SLASH)
         {
           if ($sep.type == SLASH_SLASH)
              $e = descendantsOf($sep, $e);
           vars = beginStep($sep, $e);
         }
         b=expr { $e = endStep($start, vars, $b.e); }
       )+ )
  ;

axis returns [int axisType]
  : a=( CHILD_AXIS | DESCENDANT_AXIS | ATTRIBUTE_AXIS | SELF_AXIS | DESCENDANT_OR_SELF_AXIS
      | FOLLOWING_SIBLING_AXIS | FOLLOWING_AXIS | PARENT_AXIS | ANCESTOR_AXIS | PRECEDING_SIBLING_AXIS
      | PRECEDING_AXIS | ANCESTOR_OR_SELF_AXIS )
    { $axisType = $a.type; }
  ;

nodeTest[int axis] returns [Expression e]
  : ^(NAME_TEST n=(QNAME|WILDCARD|NCNAME_STAR|STAR_NCNAME))
    {
      boolean attr = $axis == ATTRIBUTE_AXIS;
      NameTest nt = nameTest($n, attr ? NS_NO_DEFAULT : NS_DEFAULT_ELEMENT);
      $e = nodeTestExpr($start, axisOperator($axis),
            new NodeTest(attr ? NodeTypeTest.ATTRIBUTE_TEST : NodeTypeTest.ELEMENT_TEST, nt));
    }
  | k=kindTest
    {
      if ($k.start.getType() == SCHEMA_ELEMENT_TEST) {
         // the elements that match the declaration: named N or a member of its substitution group
         $e = kindTestExpr($start, axisOperator($axis), $k.kind, null, null);
         Object[] vars = beginFilter($start, $e);
         $e = endFilter($start, vars, new InstanceOfExpression(currentContext(), searchContextItem($start), $k.type));
      } else
         $e = kindTestExpr($start, axisOperator($axis), $k.kind, $k.name, $k.content, false, $k.disallowNilled);
    }
  ;

predicates[Expression in] returns [Expression e]
@init { Object[] vars = null; $e = $in; }
  : ^(PREDICATE_LIST
       ( ^(p=PREDICATE { vars = beginFilter($p, $e); } f=expr) { $e = endFilter($p, vars, $f.e); } )+ )
  ;

// ******************************** PRIMARY ********************************

primaryExpr returns [Expression e]
@init { List<Expression> args = new ArrayList<Expression>(); }
  : l=(STRING_LITERAL | INTEGER_LITERAL | DECIMAL_LITERAL | DOUBLE_LITERAL) { $e = literal($l); }
  | ^(VAR_REF n=QNAME) { $e = variableRef($start, $n); }
  | ^(PARENTHESIZED_EXPR (a=expr { $e = $a.e; })?) { if ($e == null) $e = emptySequence($start); }
  | CONTEXT_ITEM_EXPR { $e = searchContextItem($start); }
  | ^(FUNCTION_CALL n=QNAME (a=expr { args.add($a.e); })*)
    {
      try {
         addContextItemArgument($start, $n.text, args);
         $e = generateFunctionCall($n.text, args);
         setExprAndLoc($start, $e);
         if ($e instanceof FirstOrderExpression && ((FirstOrderExpression) $e).getOperator() == null)
            m_unresolvedCalls.add((FirstOrderExpression) $e);
      } catch (XQueryException x) {
         error($start, x);
         $e = createCompileErrorExpression(args);
      }
    }
  | ^(ORDERED_EXPR a=expr) { $e = $a.e; }
  | ^(UNORDERED_EXPR a=expr) { $e = call($start, CompilerConstants.UNORDERED, $a.e); }
  ;

// ******************************** CONSTRUCTORS ********************************

constructor returns [Expression e]
@init { List<Expression> content = new ArrayList<Expression>(); }
  : d=dirElemConstructor { $e = $d.e; }
  | c=DIR_COMMENT_CONSTRUCTOR
    {
      content.add(stringConstant($c, XQueryParserBase.getDirCommentValue($c.text)));
      $e = construct($c, NodeConstructor.COMMENT, content);
    }
  | p=DIR_PI_CONSTRUCTOR
    {
      String[] parts = XQueryParserBase.getDirPIParts($p.text);
      if (parts[0].equalsIgnoreCase("xml"))
         error($p, XQueryStaticException.SYNTAX_ERROR.create($p.text));
      content.add(constant($p, currentContext().getTokenFactory().createQName(parts[0])));
      content.add(stringConstant($p, parts.length > 1 ? parts[1] : ""));
      $e = construct($p, NodeConstructor.PI, content);
    }
  | ^(COMP_DOC_CONSTRUCTOR a=expr) { content.add($a.e); $e = construct($start, NodeConstructor.DOCUMENT, content); }
  | ^(COMP_TEXT_CONSTRUCTOR a=expr) { content.add($a.e); $e = construct($start, NodeConstructor.TEXT, content); }
  | ^(COMP_COMMENT_CONSTRUCTOR a=expr) { content.add($a.e); $e = construct($start, NodeConstructor.COMMENT, content); }
  | ^(COMP_ELEM_CONSTRUCTOR n=computedName[NS_DEFAULT_ELEMENT] { content.add($n.e); }
       ^(COMP_ELEM_BODY (a=expr { content.add($a.e); })?))
    { $e = construct($start, NodeConstructor.ELEMENT, content); }
  | ^(COMP_ATTR_CONSTRUCTOR n=computedName[NS_NO_DEFAULT] { content.add($n.e); }
       ^(COMP_ELEM_BODY (a=expr { content.add($a.e); })?))
    { $e = construct($start, NodeConstructor.ATTRIBUTE, content); }
  | ^(COMP_PI_CONSTRUCTOR n=computedName[NS_NO_DEFAULT] { content.add($n.e); }
       ^(COMP_PI_BODY (a=expr { content.add($a.e); })?))
    { $e = construct($start, NodeConstructor.PI, content); }
  ;

computedName[char mode] returns [Expression e]
  : n=QNAME
    {
      if ($mode == NS_NO_DEFAULT && $n.text.indexOf(':') < 0)
         $e = constant($n, currentContext().getTokenFactory().createQName($n.text));
      else
         $e = constant($n, resolveQName($n, $mode));
    }
  | ^(ENCLOSED_EXPR a=expr)
    {
      // a name given as a string literal is resolved here, in the namespaces in scope; one that is
      // not a QName there is left to the constructor (XQDY0074 when it is evaluated)
      $e = $a.e;
      if ($e instanceof ConstantExpression && $a.start.getType() == STRING_LITERAL) {
         try {
            $e = constant($a.start, oracle.xml.xquery.runtime.constructor.AttributeConstructor.getName(
                  ((ConstantExpression) $e).getValue(), currentContext(), currentContext().getTokenFactory(), null, $mode));
         } catch (XQueryException x) {
         }
      }
    }
  ;

dirElemConstructor returns [Expression e]
@init {
   List<Expression> content = new ArrayList<Expression>();
   StringBuilder text = new StringBuilder();
   boolean boundary = true;
   XQueryAST textStart = null;
   java.util.Set<String> attrNames = new java.util.HashSet<String>();
}
  : ^(DIR_ELEM_CONSTRUCTOR n=QNAME
       {
         XQueryAST attrs = $start.getChildCount() > 1 && $start.getChild(1).getType() == DIR_ATTRIBUTE_LIST
               ? $start.getChild(1) : null;
         openElementScope(attrs);
         QNameToken q = resolveQName($n, NS_DEFAULT_ELEMENT);
         // the default namespace of the name (also the prolog's) is in scope of the content: nested elements inherit it
         if (q.getPrefix() == null && q.hasURI() && currentContext().getNamespaceContext().getInScopeNamespace(null) == null)
            currentContext().getNamespaceContext().addNamespace(null, q.getURI());
         content.add(constant($n, q));
       }
       ^(DIR_ATTRIBUTE_LIST (a=dirAttribute
          {
            if ($a.e != null && !attrNames.add("{" + $a.name.getURI() + "}" + $a.name.getName()))
               error($a.start, XQueryStaticException.DUP_ATTR_NAME.create());
            if ($a.e != null) content.add($a.e);
          })*)
       ^(DIR_ELEM_CONTENT
          ( c=dirElemContent
            {
              if ($c.text != null) {
                 if (textStart == null)
                    textStart = $c.start;
                 text.append($c.text);
                 boundary &= $c.boundary;
              } else {
                 addText(content, textStart, text, boundary);
                 textStart = null;
                 boundary = true;
                 if ($c.e != null)
                    content.add($c.e);
              }
            }
          )* )
     )
    {
      addText(content, textStart, text, boundary);
      $e = construct($start, NodeConstructor.ELEMENT, content);
      popContext();
    }
  ;

/** An attribute of a direct constructor; namespace declarations were handled by openElementScope. */
dirAttribute returns [Expression e, QNameToken name]
@init {
   List<Expression> parts = new ArrayList<Expression>();
   StringBuilder text = new StringBuilder();
   XQueryAST textStart = null;
}
  : ^(DIR_ATTRIBUTE n=QNAME
       ^(DIR_ATTR_VALUE
          ( s=CHAR_SEQ
            {
              // attribute value normalization: each white space character written as such is a space
              text.append($s.text.replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ').replace('\t', ' '));
              if (textStart == null)
                 textStart = $s;
            }
          | r=CHAR_REF
            {
              text.append($r.text);
              if (textStart == null)
                 textStart = $r;
            }
          | ^(x=ENCLOSED_EXPR (a=expr)?)
            {
              if (text.length() > 0)
                 parts.add(stringConstant(textStart, text.toString()));
              text.setLength(0);
              textStart = null;
              if ($a.e != null)
                 parts.add($a.e);
              a = null;
            }
          )* ) )
    {
      if (text.length() > 0 || parts.isEmpty())
         parts.add(stringConstant(textStart != null ? textStart : $n, text.toString()));
      QNameToken q = $n.text.indexOf(':') < 0
            ? currentContext().getTokenFactory().createQName($n.text)
            : resolveQName($n, NS_NO_DEFAULT);
      List<Expression> content = new ArrayList<Expression>(2);
      $name = q;
      content.add(constant($n, q));
      content.add(attributeValue($start, parts));
      $e = construct($start, NodeConstructor.ATTRIBUTE, content);
    }
  | ^(DIR_ATTRIBUTE_NAMESPACE QNAME ^(DIR_ATTR_VALUE .*))
    { $e = null; }
  ;

/**
 * A part of the content of a direct element constructor: literal text (text, with boundary true
 * where it may be boundary white space) or an expression e.
 */
dirElemContent returns [Expression e, String text, boolean boundary]
  : s=CHAR_SEQ { $text = $s.text; $boundary = true; }
  | r=CHAR_REF { $text = $r.text; }
  | cd=CDATA_SECTION { $text = XQueryParserBase.getCDataValue($cd.text); }
  | ^(ENCLOSED_EXPR (a=expr { $e = $a.e; })?)
  | c=constructor { $e = $c.e; }
  ;

// ******************************** UPDATES ********************************

updateExpr returns [Expression e]
@init { List<ForLetVariable> copies = new ArrayList<ForLetVariable>(); }
  : ^(INSERT_EXPR k=(INTO|FIRST|LAST|BEFORE|AFTER) s=expr t=expr)
    {
      InsertExpression.TargetChoice choice;
      switch ($k.type) {
      case FIRST: choice = InsertExpression.TargetChoice.INTO_AS_FIRST; break;
      case LAST: choice = InsertExpression.TargetChoice.INTO_AS_LAST; break;
      case BEFORE: choice = InsertExpression.TargetChoice.BEFORE; break;
      case AFTER: choice = InsertExpression.TargetChoice.AFTER; break;
      default: choice = InsertExpression.TargetChoice.INTO; break;
      }
      $e = new InsertExpression(currentContext(), $s.e, $t.e, choice);
    }
  | ^(DELETE_EXPR t=expr) { $e = new DeleteExpression(currentContext(), $t.e); }
  | ^(REPLACE_EXPR (v=VALUE)? t=expr w=expr) { $e = new ReplaceExpression(currentContext(), $t.e, $w.e, $v != null); }
  | ^(RENAME_EXPR t=expr nn=expr) { $e = new RenameExpression(currentContext(), $t.e, $nn.e); }
  | ^(TRANSFORM_EXPR
       ( ^(c=COPY_ASSIGN n=QNAME s=expr)
         {
           ForLetVariable cv = new ForLetVariable(currentContext(), resolveQName($n, NS_NO_DEFAULT), $s.e, Variable.COPY);
           declare($c, cv);
           copies.add(cv);
         }
       )+
       ^(MODIFY m=expr) ^(RETURN r=expr) )
    {
      popContexts(copies.size());
      $e = new TransformExpression(currentContext(), $m.e, $r.e, copies);
    }
  ;

// ******************************** SCRIPTING ********************************

scriptingExpr returns [Expression e]
@init { List<BlockVariable> vars = new ArrayList<BlockVariable>(); List<Expression> body = new ArrayList<Expression>(); }
  : ^(BLOCK_EXPR
       ( ^(BLOCK_VAR_DECLS
            ( ^(d=VAR_DECL n=QNAME (td=typeDeclaration)? (i=expr)?)
              {
                BlockVariable bv = new BlockVariable(currentContext(), resolveQName($n, NS_NO_DEFAULT),
                      $i.e != null ? $i.e : emptySequence($d));
                if ($td.type != null)
                   bv.setDeclaredType($td.type);
                declare($d, bv);
                m_xqseDeclaredVars.add(bv);
                vars.add(bv);
                td = null;
                i = null;
              }
            )+ ) )?
       ( s=expr { body.add($s.e); } )* )
    {
      popContexts(vars.size());
      // each statement applies its updates: an apply expression (whose value is the last one's)
      $e = new BlockExpression(currentContext(), vars, body.isEmpty() ? emptySequence($start)
            : new oracle.xml.xquery.compiler.ApplyExpression(currentContext(), body));
    }
  | ^(ASSIGN_EXPR n=QNAME v=expr)
    {
      Expression target = variableRef($start, $n);
      Variable var = target instanceof oracle.xml.xquery.compiler.VariableRef
            ? ((oracle.xml.xquery.compiler.VariableRef) target).getVariable() : null;
      if (var == null)
         $e = createCompileErrorExpression($v.e);
      else
         $e = new SetExpression(currentContext(), var, $v.e);
    }
  | ^(WHILE_EXPR c=expr b=expr)
    { $e = new WhileExpression(currentContext(), call($start, CompilerConstants.BOOLEFFVALUE, $c.e), $b.e); }
  | ^(EXIT_EXPR v=expr) { $e = new ExitExpression(currentContext(), $v.e); }
  ;
