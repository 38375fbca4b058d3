package oracle.xml.xquery.compiler.parser;

import static oracle.xml.xquery.util.CollectionTools.newList;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.xquery.XQSequenceType;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.OXQFunctionEvaluator;
import oracle.xml.xquery.OXQFunctionMetaData;
import oracle.xml.xquery.OXQOptions;
import oracle.xml.xquery.adapter.java.StaticMethodBindingFactory;
import oracle.xml.xquery.adapter.java.XQJFunctionBindingFactory;
import oracle.xml.xquery.compiler.CastExpression;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.CountVariable;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ExpressionCategory;
import oracle.xml.xquery.compiler.ExternalVariable;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.ImportDeclaration;
import oracle.xml.xquery.compiler.LanguageProfile;
import oracle.xml.xquery.compiler.MatchExpression;
import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.compiler.NodeTypeTest;
import oracle.xml.xquery.compiler.ParameterVariable;
import oracle.xml.xquery.compiler.TreatExpression;
import oracle.xml.xquery.compiler.TreeNode;
import oracle.xml.xquery.compiler.TypeMatchExpression;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryExceptionListener;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.operators.ExternalImplementationDetails;
import oracle.xml.xquery.operators.ImplementationDetails;
import oracle.xml.xquery.operators.LibraryModule;
import oracle.xml.xquery.operators.LibraryModuleLoader;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.Routine;
import oracle.xml.xquery.operators.Signature;
import oracle.xml.xquery.operators.UserDefinedFunction;
import oracle.xml.xquery.resolvers.XQueryEntityLocator;
import oracle.xml.xquery.resolvers.XQueryEntityResolverException;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.compiler.ExpressionHandle;
import oracle.xml.xquery.update.compiler.Instruction;
import oracle.xml.xquery.update.compiler.Label;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.update.compiler.Return;
import oracle.xml.xquery.update.compiler.UVMRoutine;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.XQueryPragmaListener;
import oracle.xml.xquery.xqjimpl.OXQCFunctionMetaData;
import oracle.xml.xquery.xqjimpl.OXQCImmutableOptions;
import oracle.xml.xquery.xqjimpl.OXQCOptions;
import oracle.xml.xquery.xqjimpl.OXQCXQueryItemType;
import oracle.xml.xquery.xqjimpl.OXQCXQuerySequenceType;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.tree.CommonTreeNodeStream;
import org.antlr.runtime.tree.Tree;
import org.antlr.runtime.tree.TreeNodeStream;
import org.antlr.runtime.tree.TreeParser;

/**
 * Helper methods and state for the XQuery compiler tree parser.
 */
public class XQueryCompilerBase extends TreeParser {

   // these are the only two namespace bindings that use the "xml" prefix
   protected static final String XML_PREFIX = XMLConstants.XML_NS_PREFIX;
   protected static final String XML_URI = XMLConstants.XML_NS_URI;

   // these are the only two namespace bindings that use the "xmlns" prefix
   protected static final String XMLNS_PREFIX = XMLConstants.XMLNS_ATTRIBUTE;
   protected static final String XMLNS_URI = XMLConstants.XMLNS_ATTRIBUTE_NS_URI;  

   public enum DirElemContentState { DEFAULT, WHITESPACE, CDATA };
      
    
   /**
    * This class contains the results of compilation.  It also helps the compiler 
    * temporarily hold on to results.
    */
   public final class Result {
      public Context getContext() { return m_context; }
      
      public int getErrorCount() { return m_errorCount; }

      /**
       * Get the main query expression, or null.
       */
      public Expression getExpression() { return m_expression; }

      /** Global user-defined functions.  The List is never null. */
      public List<Operator> getFunctions() { return m_functions; }

      /** Global external functions.  The List is never null. */
      public List<Routine> getExternalFunctions() { return m_externalFunctions; }

      /** Global variables, in declaration order.  The List is never null. */
      public List<ForLetVariable> getGlobalVariables() { return m_globalVars; }

      /** Global external variables, in declaration order.  The List is never null. */
      public List<ExternalVariable> getExternalVariables() { return m_externalVars; }
         
      /**
       * Get the imported library modules with the source locations of their imports.  The List is never null.
       */
      public List<Pair<XQuerySourceLocation, LibraryModule>> getModuleImports() { return m_moduleImports; }

      /**
       * The set of schema import namespaces encountered.  The returned Set is never null.
       */
      public Set<String> getSchemaImports() {
         return Pair.coalesce(m_schemaImportNamespaces, Collections.<String>emptySet());
      }

      /** Get the UVM routine, if any. */
      public UVMRoutine getUVMRoutine() { return m_uvmRoutine; }
      
      /**
       * Get the module namespace URI if the query is a library module,
       * and otherwise null.
       */
      public String getModuleNamespaceURI() { return m_moduleNamespaceURI; }

      void addFunction(Operator fn) { m_functions.add(fn); }
      void addExternalFunction(Routine fn) { m_externalFunctions.add(fn); }
      void addGlobalVariable(ForLetVariable var) { m_globalVars.add(var); }
      void addExternalVariable(ExternalVariable var) { m_externalVars.add(var); }

      void addModuleImport(LibraryModule module, XQuerySourceLocation sourceLocation) {
         m_moduleImports.add(Pair.of(sourceLocation, module));
      }

      /** The {@link Context} provided as input */
      Context m_context; 

      /**
       * Number of compilation errors detected.
       */
      int m_errorCount;

      /** The main query expression, or null */
      Expression m_expression;

      final List<Operator> m_functions = new ArrayList<Operator>();
      final List<Routine> m_externalFunctions = new ArrayList<Routine>();
      final List<ForLetVariable> m_globalVars = new ArrayList<ForLetVariable>();
      final List<ExternalVariable> m_externalVars = new ArrayList<ExternalVariable>();
      final List<Pair<XQuerySourceLocation, LibraryModule>> m_moduleImports = new ArrayList<Pair<XQuerySourceLocation, LibraryModule>>();

      UVMRoutine m_uvmRoutine;
      String m_moduleNamespaceURI;
   }

   
   public XQueryCompilerBase(XQueryParserBase.Result result) {
      super(new CommonTreeNodeStream(result.getAST()));

      Context ctx = result.getContext();
      XQueryPragmaListener pragmaListener = result.getPragmaListener();
      assert pragmaListener != null;
      m_origCtx = ctx;
      m_curCtx = ctx;
      m_warnUntypedAtomicInNodeConstr = ctx.getFederationMode();
      m_pragmaListener = pragmaListener;
        
      m_recoveryState = new RecoveryState(ctx.getExceptionListener(), ctx.getBaseURIEntity());
      m_result.m_context = ctx;
   }
   
   /** Not supported; always throws {@link IllegalStateException}. */
   public XQueryCompilerBase(TreeNodeStream input, RecognizerSharedState state) {
       super(input, state);
       throw new IllegalStateException("don't use this constructor");
   }
   
   public void setExceptionListener(XQueryExceptionListener listener) {
      m_recoveryState.setListener(listener);
   }

   /** Return the specified exception, adding a source location to it if it doesn't already have one. */
   XQueryException addSourceLocationTo(XQueryException x, Tree tree) {
      if (x.getSourceLocation() == null)
         x.setSourceLocation(createLocation(tree));

      return x;
   }

   /** Sets up the clauses and variables for a path expression starting at the document root. */
   List<Object> compilePathExpr1(XQueryAST tree, int tt) {
      // re-write "e1" to "(for docVar in root(self::node()) return e1)"
      // or "e1//e2" to '(for docVar in root(self::node()) return
      // for $var in descendant-or-self::node(docVar) return e2)'

      XQuerySourceLocation propagatedLocation = createLocation(tree);
      Expression ctxItem = searchContextItem(tree);
      FirstOrderExpression root = FirstOrderExpression.createNewFunctionCall(currentContext(), CompilerConstants.ROOT,
            newList(ctxItem));
      setExprAndLoc(tree, root);

      Expression rootExpr = root;
      rootExpr = new TreatExpression(currentContext(), rootExpr, XQueryType.DOCUMENT);
      setExprAndLoc(tree, rootExpr);
      List clauses;

      // 159: the "//" token type
      if (tt == XQueryTokenTypes.SLASH_SLASH) {
         clauses = new ArrayList(1);

         ForLetVariable docVar = new ForLetVariable(currentContext(), CompilerTools.newVariableName(Variable.FOR), rootExpr,
               Variable.FOR);
         docVar.setSourceLocation(createLocation(tree));

         Expression descExpr = FirstOrderExpression.createNewFunctionCall(currentContext(),
               CompilerConstants.DESCENDANT_OR_SELF,
               newList(docVar.createRef(currentContext())));

         descExpr.setSourceLocation(propagatedLocation);
         clauses.add(new GeneralFLWGDORExpression.ForClause(docVar, null));
         rootExpr = descExpr;
      } else
         clauses = new ArrayList(1);

      ForLetVariable forVar = new ForLetVariable(currentContext(), CompilerConstants.DOT_VAR, rootExpr,
            Variable.FOR);
      forVar.setSourceLocation(propagatedLocation);

      CountVariable posVar = new CountVariable(currentContext(), CompilerConstants.POSITION_VAR);
      posVar.setSourceLocation(propagatedLocation);

      ForLetVariable letVar = new ForLetVariable(currentContext(), CompilerConstants.LAST_VAR,
            FirstOrderExpression.createNewFunctionCall(currentContext(), CompilerConstants.COUNT,
                  newList(rootExpr)), Variable.LET);

      letVar.setSourceLocation(propagatedLocation);

      pushContext();
      addVariable(currentContext(), forVar, tree);
      addVariable(currentContext(), posVar, tree);
      addVariable(currentContext(), letVar, tree);
      
      // DEBUGGER: We always need an explicit $seq var
      if (m_origCtx.isDebuggerMode()) {
         clauses.add(new GeneralFLWGDORExpression.LetClause(letVar));
         // Need to add $seq var as well
         letVar = new ForLetVariable(currentContext(), CompilerConstants.SEQ_VAR, rootExpr,
                Variable.LET);
         clauses.add(new GeneralFLWGDORExpression.LetClause(letVar));
         letVar.setSourceLocation(propagatedLocation);
         addVariable(currentContext(), letVar, tree);
      }
      return newList((Object) rootExpr, clauses, forVar, posVar);
   }

   Expression compilePathExpr2(XQueryAST tree, List<Object> stuff, Expression stepExpr) {
      popContext();

      if (stepExpr == null)
         return (Expression) stuff.get(0);
      else {
         List clauses = (List) stuff.get(1);
         ForLetVariable forVar = (ForLetVariable) stuff.get(2);
         CountVariable posVar = (CountVariable) stuff.get(3);

         boolean bNeedPos = stepExpr.getFreeVariables().contains(posVar);
         // DEBUGGER: We always need an explicit CountVariable
         if (bNeedPos || m_origCtx.isDebuggerMode()) {
            clauses.add(new GeneralFLWGDORExpression.ForClause(forVar, posVar));
         } else {
            clauses.add(new GeneralFLWGDORExpression.ForClause(forVar, null));
         }

         Expression path = new GeneralFLWGDORExpression(currentContext(), clauses, stepExpr);

         Expression sort = FirstOrderExpression.createNewFunctionCall(currentContext(),
               CompilerConstants.SORT_DOCORDER, newList(path));

         Expression distinct = FirstOrderExpression.createNewFunctionCall(currentContext(),
               CompilerConstants.DISTINCT_UNSORTED, newList(sort));

         tree.setExpression(distinct);
         return distinct;
      }
   }
      
   Expression kindTestExpr(XQueryAST tree, Operator axis, NodeTypeTest ktype, QNameToken contentName) {
      return kindTestExpr(tree, axis, ktype, contentName, null);
   }

   Expression kindTestExpr(XQueryAST tree, Operator axis, NodeTypeTest ktype, QNameToken contentName,
         XQueryType contentXQType) {
      return kindTestExpr(tree, axis, ktype, contentName, contentXQType, false, false);
   }

   Expression kindTestExpr(XQueryAST tree, Operator axis, NodeTypeTest ktype, QNameToken contentName,
         XQueryType contentXQType, boolean allowRef) {
      return kindTestExpr(tree, axis, ktype, contentName, contentXQType, allowRef, false);
   }

   Expression kindTestExpr(XQueryAST tree, Operator axis, NodeTypeTest ktype, QNameToken contentName,
         XQueryType contentXQType, boolean allowRef, boolean disallowNilled) {
      NameTest contentNT;

      // name test kind 0 matches namespace URI and local name, kind 4 the local name only
      if (contentName == null)
         contentNT = null;
      else if (contentName.hasURI())
         contentNT = new NameTest(0, contentName.getURI(), contentName.getName());
      else
         contentNT = new NameTest(4, null, contentName.getName());

      NodeTest nt = new NodeTest(ktype, contentNT, contentXQType, allowRef, disallowNilled);

      return nodeTestExpr(tree, axis, nt);
   }

   Expression nodeTestExpr(XQueryAST t, Operator axis, NodeTest nt) {
      XQuerySourceLocation propagatedLocation = createLocation(t);
      // the context item
      Expression e = searchContextItem(t);
            
      // check that the context item is a node
      {     
         Expression e1 = new TypeMatchExpression(m_origCtx, e, XQueryType.NODE_QUES);
         ((TypeMatchExpression) e1).setErrors(XQueryTypeException.AXIS_EXPR_CTX_ITEM_NOT_NODE);
         e1.setSourceLocation(propagatedLocation);
         e = e1;
      }

      // apply the axis operator
      Expression e1 = FirstOrderExpression.createNewFunctionCall(m_origCtx, axis, newList(e));
      e1.setSourceLocation(propagatedLocation);
      e = e1;

      e1 = new MatchExpression(m_origCtx, e, nt);
      setExprAndLoc(t, e1);
      return e1;
   }   
   
   XQueryException notImplemented(Tree ast) {
      return XQuerySystemException.NOT_IMPL.create(createLocation(ast),"");
   }



   /**
    * Resolve the specified string as an {@code xs:anyURI} against the base URI
    * of the original context.
    * 
    * @param value the string or anyURI
    * @return resolved anyURI
    * @throws XQueryException if the URI cannot be resolved
    */
   AnyURI resolveAgainstBaseURI(String value) throws XQueryException {
      return new AnyURI(value).resolveAgainstBaseURI(m_origCtx);
   }

   private static XQueryException checkNamespaceDeclarationPrefix(String prefix) {
      if (XML_PREFIX.equals(prefix) || XMLNS_PREFIX.equals(prefix))
         return XQueryStaticException.XML_NS_PFX_REDEF.create();
      else
         return null;
   }

   private static XQueryException checkNamespaceDeclarationUri(String uri) {
      if (XML_URI.equals(uri) || XMLNS_URI.equals(uri))
         return XQueryStaticException.XML_NS_PFX_REDEF.create();
      else
         return null;
   }

   public static XQueryException checkNamespaceDeclaration(String prefix, String uri) {
      XQueryException x = checkNamespaceDeclarationPrefix(prefix);
      if (x != null)
         return x;
      return checkNamespaceDeclarationUri(uri);
   }

   public void checkNamespaceDeclarationUri(String uri, Tree tree) {
      XQueryException x = checkNamespaceDeclarationUri(uri);
      if (x != null)
         reportRecoverableError(tree, addSourceLocationTo(x, tree));
   }

   public void addNamespaceDeclaration(String prefix, Tree prefix_t, String uri, Tree uri_t) {
      checkNamespaceDeclaration(prefix, prefix_t, uri, uri_t);
      NamespaceContext nsctx = m_origCtx.getNamespaceContext();

      if (!m_setPrologNamespacePrefixes.contains(prefix)) {
         nsctx.addNamespace(prefix, uri);
         m_setPrologNamespacePrefixes.add(prefix);
      }
      else
         reportRecoverableError(prefix_t,
               XQueryStaticException.DUP_NS_PFX_DECL.create(createLocation(prefix_t), prefix));
   }

   public void checkNamespaceDeclaration(String prefix, Tree prefix_t, String uri, Tree uri_t) {
      {
         XQueryException x = checkNamespaceDeclarationPrefix(prefix);
         if (x != null)
            reportRecoverableError(prefix_t, addSourceLocationTo(x, prefix_t));
      }
      checkNamespaceDeclarationUri(uri, uri_t);
   }

   /** Search for and create an expression for the context item. */
   Expression searchContextItem(XQueryAST t) {
      Variable v;
      Expression expr;

      v = currentContext().getVariable(CompilerConstants.DOT_VAR);
      if (v != null) {
         XQuerySourceLocation propagatedLocation = createLocation(t);
         if (v.getSourceLocation() == null)
            v.setSourceLocation(propagatedLocation);
         expr = v.createRef(currentContext(), propagatedLocation);
      }
      else {
         reportRecoverableError(t, XQueryDynamicException.CONTEXT_ITEM_UNDEF.create(createLocation(t)));
         expr = createCompileErrorExpression();
      }
      return expr;
   }

   /**
    * Create the context item, given the specified context item static type.
    * @param context    context in which to create the variable
    * @param contextItemStaticType   type of the context item
    */
   void createContextItem(Context context, XQueryType contextItemStaticType) throws XQueryException {
      ExternalVariable ev = new ExternalVariable(currentContext(), CompilerConstants.DOT_VAR);
      ev.setType(contextItemStaticType);
      context.addVariable(ev);
   }
      
   /**
    * Index of next label name to be assigned.
    */
   int m_labelNameCounter = 0;

   /**
    * Index of next cursor name to be assigned.
    */
   int m_cursorNameCounter = 0;

   
   /** True if a library module is being compiled */
   boolean m_inLibraryModule;

   /** Compiler results */
   Result m_result = new Result();

   
   // **** ERROR HANDLING ****

   /** True if warnings are to be generated for untyped atomic values in node construction */
   final boolean m_warnUntypedAtomicInNodeConstr;

   /** Report an error caught by ANTLR.  */
   @Override
   public void reportError(RecognitionException arg0) {
      // don't report more than one syntax error in a row
      if (state.errorRecovery)
         return;

      state.syntaxErrors++;
      state.errorRecovery = true;
      m_recoveryState.reportError(arg0);
      ++m_result.m_errorCount;
   }

   RecoveryState m_recoveryState;
   
   /** Check for uncaught error, and throws the first exception if any uncaught.
    */
   void checkForUncaughtErrors() throws XQueryException {
      if (!m_recoveryState.exceptionsContained())
         throw (XQueryException) m_recoveryState.getExceptions().get(0);
   }
   
   void reportRecoverableError(Tree t, XQueryException x) {
      reportRecoverableASTError(t);
      reportRecoverableError(x);
   }

   void reportRecoverableError(XQueryException x) {
      m_recoveryState.reportError(x);
   }

   void reportRecoverableASTError(Tree t) {
      if (t != null)
         ((XQueryAST) t).setHasErrors(true);
      ++m_result.m_errorCount;
   }

   void setExprAndLoc(XQueryAST t, TreeNode node) {
      if (node != null) {
         if (node.getSourceLocation() == null)
            node.setSourceLocation(createLocation(t));
         t.setTreeNode(node);
      }
   }

   /** Create a source location spanning the tokens of the specified tree. */
   XQuerySourceLocation createLocation(Tree tree) {
      XQuerySourceLocation sl = new XQuerySourceLocation();
      sl.setURI(m_origCtx.getBaseURIEntity());

      if (tree instanceof XQueryAST) {
         XQueryAST t = (XQueryAST) tree;
         int startIndex = t.getTokenStartIndex();
         int stopIndex = t.getTokenStopIndex();

         if (startIndex == -1 || stopIndex == -1 || startIndex > stopIndex)
            return sl;

         XQueryToken startToken = t.getTokenAt(startIndex);
         XQueryToken stopToken = t.getTokenAt(stopIndex);
         int line = startToken.getLine();
         int column = startToken.getCharPositionInLine() + 1;

         if (stopToken instanceof XQueryXLexer.XQueryXToken)
            sl.setLineColumn(line, column);
         else {
            // the stop token may span several lines
            int endLine = stopToken.getLine();
            String text = stopToken.getOriginalText();
            String[] lines = text.split("\\r?\\n");
            String lastLine = text;
            if (lines.length > 1) {
               endLine += lines.length - 1;
               lastLine = lines[lines.length - 1];
            }
            sl.setLineColumn(line, column, endLine, stopToken.getCharPositionInLine() + lastLine.length());
         }
      }
      return sl;
   }

   /** Create a source location for the last token of the specified tree, or null if there is none. */
   XQuerySourceLocation getEndSourceLoc(Tree tree) {
      if (tree instanceof XQueryAST) {
         XQueryAST t = (XQueryAST) tree;
         int stopIndex = t.getTokenStopIndex();

         if (stopIndex != -1) {
            XQuerySourceLocation sl = new XQuerySourceLocation();
            sl.setURI(m_origCtx.getBaseURIEntity());
            XQueryToken stopToken = t.getTokenAt(stopIndex);
            sl.setLineColumn(stopToken.getLine(), stopToken.getCharPositionInLine() + 1);
            return sl;
         }
      }
      return null;
   }

   /** Schema import namespaces, or null if there are no schema imports */
   Set<String> m_schemaImportNamespaces;

   /** Module import namespaces, or null if there are no module imports */
   Set<String> m_moduleImportNamespaces;

   /** Original context */
   Context m_origCtx;

   /** Context of the current scope */
   Context m_curCtx;   

   // **** FLAGS ****

   /** {@code declare base-uri} */
   boolean m_setBaseUri = false;
   /** {@code declare boundary-space} */
   boolean m_setBoundarySpace = false;
   /** {@code declare construction} */
   boolean m_setConstructionMode = false;
   /** {@code declare copy-namespaces} */
   boolean m_setCopyNamespacesMode = false;
   /** {@code declare default order empty} */
   boolean m_setEmptyOrder = false;
   /** {@code declare ordering} */
   boolean m_setOrdering = false;
   /** {@code declare default collation} */
   boolean m_setDefaultCollation = false;
   /** {@code declare default function namespace} */
   boolean m_setDefaultFunctionNamespace = false;
   /** {@code declare default element namespace} */
   boolean m_setDefaultElementNamespace = false;
   /** {@code declare namespace prefix = ...} */
   Set<String> m_setPrologNamespacePrefixes = new HashSet<String>();
   /** {@code declare option} */
   OXQCOptions m_optionDecls = new OXQCOptions();

   XQueryPragmaListener m_pragmaListener;
   XQuerySourceLocation m_endLocation;

   boolean m_xqseMode;
   Set<Variable> m_xqseDeclaredVars = new HashSet<Variable>();
   
   void applyPendingPrologItems() {
      doSchemaImports();
      doModuleImports();
      
      addInitialContextItem();
      
      doExternalVariableDeclarations();
      doExternalFunctionDeclarations();
   }
   
   /** Add the initial context item, typed with the context item static type. */
   private void addInitialContextItem() {
      try {
         OXQCXQueryItemType icst;

         icst = m_origCtx.getContextItemStaticType();
         createContextItem(m_origCtx, icst.getTranslatedXQueryType(m_origCtx));
      } catch (XQueryException x) {
         reportRecoverableError(x);
      }
   }
   
   private void doSchemaImports() {
      List imports = m_origCtx.getImports(OXQEntityKind.SCHEMA);
      if (imports == null)
         return;

      boolean bError = false;

      m_schemaImportNamespaces = new HashSet<String>();
      for (Iterator it = imports.iterator(); it.hasNext();) {
         ImportDeclaration importDecl = (ImportDeclaration) it.next();
         String uri = importDecl.getNamespace();

         if (m_schemaImportNamespaces.contains(uri)) {
            reportRecoverableError(importDecl.getASTNode(),
                         XQueryStaticException.SCHEMA_IMP_DUP_TARGET_NS.create(
                               createLocation(importDecl.getASTNode()), uri));
            bError = true;
         }
         else
            m_schemaImportNamespaces.add(uri);

         bError |= resolveAgainstBaseURI(importDecl);
      }

      if (!bError)
         try {
            m_origCtx.getSchemaManager().addSchema(imports);
         } catch (XQueryException x) {
            Object obj = x.getAttachment();
            Tree node = (obj instanceof Tree ? (Tree) obj : null);
            
            if (node != null)
               x = addSourceLocationTo(x, node);
            reportRecoverableError(node, x);
         }
   }
   
   private void doModuleImports() {
      List imports = m_origCtx.getImports(OXQEntityKind.MODULE);
      if (imports == null)
         return;

      boolean bError = false;
      m_moduleImportNamespaces = new HashSet<String>();

      for (Iterator it = imports.iterator(); it.hasNext();) {
         ImportDeclaration importDecl = (ImportDeclaration) it.next();
         String uri = importDecl.getNamespace();

         if (m_moduleImportNamespaces.contains(uri)) {
            reportRecoverableError(importDecl.getASTNode(),
                  XQueryStaticException.MOD_IMP_DUP_TARGET_NS.create(
                        createLocation(importDecl.getASTNode()), uri));
            bError = true;
         } else
            m_moduleImportNamespaces.add(uri);

         bError |= resolveAgainstBaseURI(importDecl);
      }

      if (!bError)
         for (Iterator it = imports.iterator(); it.hasNext();) {
            ImportDeclaration importDecl = (ImportDeclaration) it.next();
            try {
               doModuleImport(importDecl);
            } catch (XQueryException x) {
               reportRecoverableError(importDecl.getASTNode(),
                     addSourceLocationTo(x, importDecl.getASTNode()));
            }
         }
   }

   /**
    * Process the module import: load the modules, record them in the result and
    * import them into the context (a library module's own context when one is compiled).
    * @throws XQueryException 
    */
   void doModuleImport(ImportDeclaration importDecl) throws XQueryException {
      XQuerySourceLocation sourceLocation = createLocation(importDecl.getASTNode());
      Context ictx = m_origCtx;

      for (LibraryModule module : ictx.getOperatorManager().getModuleLoader()
            .loadModules(importDecl.getNamespace(), importDecl.getLocations())) {
         m_result.addModuleImport(module, sourceLocation);

         LibraryModuleLoader.importModule(ictx, module);
      }
   }

   /** Finish the processing of all pending external variable declarations */
   private void doExternalVariableDeclarations() {
      List externalVariableDecls = m_origCtx.getExternalVariableDecls();
      if (externalVariableDecls != null)
         for (Iterator it = externalVariableDecls.iterator(); it.hasNext();) {
            Pair decl = (Pair) it.next();
            QNameToken vn = (QNameToken) decl.first();

            try {
               checkGlobalVariableName(vn);
               XQueryType type = OXQCXQuerySequenceType.getTranslatedType((XQSequenceType) decl.second(),
                     m_origCtx);
               m_origCtx.addVariable(new ExternalVariable(m_origCtx, vn, type));
            } catch (XQueryException x) {
               reportRecoverableError(null, x);
            }
         }
   }

   /** Finish the processing of all pending external function declarations */
   private void doExternalFunctionDeclarations() {
      List externalFunctionDecls = m_origCtx.getExternalFunctionDecls();
      if (externalFunctionDecls != null)
         for (Iterator it = externalFunctionDecls.iterator(); it.hasNext();) {
            OXQFunctionMetaData fmd = (OXQFunctionMetaData) it.next();

            try {
               QNameToken vn = BasicTokenFactory.INSTANCE.createQName(fmd.getName());
               checkFunctionName(vn);

               // build up the signature
               List ptypes = new ArrayList();
               for (XQSequenceType t : fmd.getParameterTypes())
                  ptypes.add(OXQCXQuerySequenceType.getTranslatedType(t, m_origCtx));
               XQueryType ptype = OXQCXQuerySequenceType.getTranslatedType(fmd.getReturnType(), m_origCtx);
               Signature sig = new Signature(ptypes, ptype);
               ExternalImplementationDetails impl = new ExternalImplementationDetails(m_origCtx);
               OXQCOptions declDetails = fmd.getOptions() != null ? (OXQCOptions) fmd.getOptions() : new OXQCOptions();
               Routine fn = createRoutine(vn, sig, ExpressionCategory.SIMPLE, impl, declDetails, null);
               m_result.addExternalFunction(fn);
               m_origCtx.getOperatorManager().addOperator(fn);
            } catch (XQueryException x) {
               reportRecoverableError(null, x);
            }
         }
   }
   
   /**
    * Resolve all location URIs of the import against the base URI.
    * Return true if an error occurred.
    */
   private boolean resolveAgainstBaseURI(ImportDeclaration importDecl) {
      boolean bError = false;
      int nLocations = importDecl.getLocationCount();

      for (int i = 0; i < nLocations; i++)
         try {
            importDecl.setLocation(i, resolveAgainstBaseURI(importDecl.getLocation(i)).serialize());
         } catch (XQueryException x) {
            bError = true;
            reportRecoverableError(importDecl.getASTNode(), addSourceLocationTo(x, importDecl.getASTNode()));
         }
      return bError;
   }

   List<MutableVariable> getMutableVariablesFromOrigContext() throws XQueryException {
      List<MutableVariable> result = new ArrayList<MutableVariable>(); 
      for (Variable var : m_origCtx.getAllVariables().values()) {
         if (var instanceof MutableVariable) {
            result.add((MutableVariable) var);
         }
      }
      return result.isEmpty() ? null : result;
   }
      
   void addReturnIfNecessary(List<Instruction> instrs, XQuerySourceLocation sourceLocation) {
      boolean mustAdd;

      // instruction kind 17 is a return
      switch (instrs.isEmpty() ? -1 : instrs.get(instrs.size() - 1).getInstructionKind()) {
         case Instruction.RETURN:
            mustAdd = false;
            break;
         default:
            mustAdd = true;
            break;
      }

      if (mustAdd) {
         Expression e = CompilerTools.generateEmptySeqExpr(currentContext());
         e.setSourceLocation(sourceLocation);
         Return ret = new Return(new ExpressionHandle(e));
         ret.setSourceLocation(sourceLocation);
         instrs.add(ret);
      }
   }
   
   // **** VARIABLES ****

   void checkGlobalVariableName(QNameToken vn) throws XQueryException {
      String lnu = m_result.m_moduleNamespaceURI;

      if (lnu != null && !lnu.equals(vn.getURI()))
         throw XQueryStaticException.BAD_LIB_MOD_NS.create(vn.canonicalString(), m_result.m_moduleNamespaceURI);
   }
   
   void addVariable(Context context, Variable var, XQueryAST t) {
      try {
         context.addVariable(var);
      } catch (XQueryException x) {
         addSourceLocationTo(x, t);
         reportRecoverableError(t, x);
      }
   }
   
   void addVariable(Context context, Variable var, XQueryAST t, XQueryException xstatus) {
      try {
         context.addVariable(var, false, xstatus);
      } catch (XQueryException x) {
         addSourceLocationTo(x, t);
         reportRecoverableError(t, x);
      }
   }

   void checkFunctionName(QNameToken vn) throws XQueryException {
      String uri;

      if (!vn.hasURI())
         throw XQueryStaticException.FN_NAME_NS_EMPTY_URI.create(vn.canonicalString());
      uri = vn.getURI();

      if (CompilerConstants.RESERVED_FUNCTION_NAMESPACES.contains(uri))
         throw XQueryStaticException.BAD_FN_NS.create(vn.canonicalString(), uri);

      uri = m_result.m_moduleNamespaceURI;

      if (uri != null && !uri.equals(vn.getURI()))
         throw XQueryStaticException.BAD_LIB_MOD_NS.create(vn.canonicalString(), m_result.m_moduleNamespaceURI);
   }

   // **** EXPRESSIONS ****

   UserDefinedFunction createUserDefinedFunction(QNameToken functionName, Signature signature,
         ExpressionCategory category, List<ParameterVariable> params, Expression body, XQuerySourceLocation sloc)
         throws XQueryException {
      UserDefinedFunction fun = new UserDefinedFunction(functionName, signature, category, params, body);

      if ("false".equals(m_optionDecls.getOptionValue(OXQOptions.OPTION_FUNCTION_INLINE)))
         fun.setInline(false);

      configureOperator(fun, sloc);
      return fun;
   }

   Routine createRoutine(QNameToken functionName, Signature signature, ExpressionCategory category,
         ImplementationDetails implementation, OXQCOptions declDetails, XQuerySourceLocation sloc) throws XQueryException {
      Routine rout = new Routine(functionName, signature, category, implementation);

      configureOperator(rout, sloc);
      configureRoutine(rout, declDetails);
      return rout;
   }

   private void configureRoutine(Routine rout, OXQCOptions declDetails) throws XQueryException {
      if (rout.getAnnotation() == null) {
         ImplementationDetails impl = rout.getImplementationDetails();
         
         if (impl.getImplementation() == ImplementationDetails.Implementation.EXTERNAL) {
            rout.setFunction(Boolean.valueOf(declDetails.getOptionValue(OXQOptions.OPTION_FUNCTION_DETERMINISTIC)));

            ExternalImplementationDetails xbfbi = (ExternalImplementationDetails)impl;
            if (!xbfbi.isBound()) 
               xbfbi.bind(resolveFunction(rout, new OXQCOptions(declDetails)));
         }
      }
   }
   
   private void configureOperator(Operator op, XQuerySourceLocation sloc) throws XQueryException {
      op.setSourceLocation(sloc);
      op.setContext(m_origCtx);
      op.setModuleNamespace(m_result.m_moduleNamespaceURI);

      m_pragmaListener.configureOperator(op);
   }

   private ExternalImplementationDetails.ExternalBindingFactory resolveFunction(Routine rout, OXQCOptions declDetails)
         throws XQueryException {
      OXQEntityKind kind = OXQEntityKind.EXTERNAL_FUNCTION;
      OXQCImmutableOptions options = new OXQCImmutableOptions(declDetails);
      OXQCFunctionMetaData meta = new OXQCFunctionMetaData(rout, options);
      XQueryEntityLocator locator = new XQueryEntityLocator(null, null, null, meta);
      OXQEntity res;
      try {
         res = m_origCtx.resolveEntity(kind, locator, null, rout.getSourceLocation());
      } catch (XQueryEntityResolverException x) {
         throw XQuerySystemException.ERROR_RESOLVING_FUNCTION.create(rout.getSourceLocation(), x, 
               rout.getName().asQName(), x.getMessage());
      } catch (XQuerySystemException x) {         
         throw XQuerySystemException.ERROR_RESOLVING_FUNCTION.create(rout.getSourceLocation(), x,
               rout.getName().asQName(), x.getMainMessage());
      }
      
      if (res == null)
         return null;
      
      Object data = res.getData();
      if (data instanceof Class) {
         Class cls = (Class)data;
         if (!OXQFunctionEvaluator.class.isAssignableFrom(cls))
            throw XQuerySystemException.BAD_RESOLVED_FUNCTION.create(rout.getSourceLocation(), cls.getName(), 
                  OXQFunctionEvaluator.class.getName());
         return new XQJFunctionBindingFactory(cls, meta);
      } else if (data instanceof Method) {
         return new StaticMethodBindingFactory((Method)data);
      }
      throw XQuerySystemException.UNSUPPORTED_FUNCTION_BINDING.create(rout.getSourceLocation(), rout.getName().asQName(), 
            data);
   }
   
   Expression createCompileErrorExpression() {
      return createCompileErrorExpression(Collections.<Expression>emptyList());
   }

   Expression createCompileErrorExpression(Expression p) {
      return createCompileErrorExpression(p != null ? newList(p) : Collections.<Expression>emptyList());
   }

   Expression createCompileErrorExpression(List<Expression> params) {
      return FirstOrderExpression.createNewFunctionCall(currentContext(), 
            CompilerConstants.COMPILE_ERROR, params);
   }
   
   // **** UPDATES ****
   
   Label createNewLabel() {
      String labelName = String.valueOf(m_labelNameCounter);
      Label ret = new Label(labelName);
      ++m_labelNameCounter;
      return ret;
   }
  
   public static String concat(List<String> l) {
      StringBuilder s = new StringBuilder();
      int n = l.size();
      for (int i = 0; i < n; ++i)
         s.append(l.get(i));
      return s.toString();
   }

   /**
    * Normalize an attribute value.
    * @param l       the parts of the value
    * @param space   true for each part that is replaced by a single space
    */
   public static String normalizeAttributeValue(List<String> l, List<Boolean> space) {
      StringBuilder r = new StringBuilder();

      int n = l.size();
      for (int i = 0; i < n; ++i) {
         if (space.get(i))
            r.append(' ');
         else
            r.append(l.get(i));
      }

      return r.toString();
   }

   public static boolean allTrue(List<Boolean> l) {
      int n = l.size();
      for (int i = 0; i < n; ++i)
         if (!l.get(i))
            return false;
      return true;
   }
   
   protected void setOptionDecl(String qname, String value, Tree tree) {
      String prefx = CompilerTools.extractPrefixFromQname(qname);
      String local = CompilerTools.extractLocalFromQname(qname);
      String uri = null;

      NamespaceBinding prefixBinding = m_origCtx.getNamespaceContext().getNamespace(prefx);
      if (prefixBinding != null)
         uri = prefixBinding.getURI();

      if (prefx == null || uri == null || uri.isEmpty()) {
         reportRecoverableError(tree, XQueryStaticException.BAD_QNAME_PREFIX.create(prefx == null ? "" : prefx,
               qname, createLocation(tree)));
      }
      
      setOptionDecl(new QName(uri, local), value, tree);
   }

   private void setOptionDecl(QName qname, String value, Tree tree) {
      try {
         if (!OXQCOptions.applyToContext(qname, value, m_origCtx))
            m_optionDecls.add(qname, value, tree);
      } catch (XQueryException x) {
         reportRecoverableError(tree, addSourceLocationTo(x, tree));
      }
   }

   /**
    * Mark this expression as a step to be debugged.  The AST, if given, supplies a
    * location; when it is on a different line than the expression, the expression is
    * wrapped in a function call carrying that location.
    */
   protected void makeDebugStep(Expression e1, XQueryAST t) {
      if (m_result.getErrorCount() > 0 || (!m_origCtx.isDebuggerMode()) || e1.getSourceLocation() == null
            || e1.getAnnotation("debug_step") != null)
         return;

      if (t != null) {
         XQuerySourceLocation sl = createLocation(t);

         if (sl.line() != e1.getSourceLocation().line()) {
            FirstOrderExpression e1c = FirstOrderExpression.createNewFunctionCall(e1.getContext(),
                  CompilerConstants.CONCATENATE, Collections.singletonList(e1));
            e1c.setSourceLocation(sl);
            e1.replaceAnnotation("debug_step", Boolean.TRUE);
            e1 = e1c;
         }
      }

      e1.replaceAnnotation("debug_step", Boolean.TRUE);
   }

   protected ExternalVariable createExtVar(QNameToken qname, XQueryType type, boolean mutable) {
      ExternalVariable ev = null;
      if (!m_xqseMode && m_origCtx.getLanguageProfile() != LanguageProfile.SCRIPTING_EXTENSION && !m_origCtx.isDebuggerMode()) {
         ev = new ExternalVariable(m_origCtx, qname, type);
      } else {
         MutableVariable mv = new MutableVariable(m_origCtx, qname, type);
         mv.setAssignable(mutable);
         mv.setGlobal(true);
         ev = mv;
      }
      return ev;
   }
   
   /**
    * Create a function call, handling position(), last() and constructor functions.
    * @throws XQueryException 
    */
   public Expression generateFunctionCall(String name, List<Expression> args) throws XQueryException {
      QNameToken fn = resolveFunctionQName(name);

      switch (args.size()) {
      case 0:
         if (fn.equals(CompilerConstants.POSITION.getName())) {
            Variable v = currentContext().getVariable(CompilerConstants.POSITION_VAR);
            if (v == null)
               throw XQueryDynamicException.DYNAMIC_CTX_VAL_UNDEF.create("position()");
            return v.createRef(currentContext(), null);
         } else if (fn.equals(CompilerConstants.LAST.getName())) {
            Variable v = currentContext().getVariable(CompilerConstants.LAST_VAR);
            if (v == null)
               throw XQueryDynamicException.DYNAMIC_CTX_VAL_UNDEF.create("last()");
            return v.createRef(currentContext(), null);
         }
         break;

      case 1:
         // type name?
         {
            XQueryType t = currentContext().getTypeManager().findType(fn);

            if (t != null
                  && (CompilerTools.isNonAbstractTypedAtomicType(t) || t.isSubtypeOf(XQueryType.UNTYPEDATOMIC))) {
               Expression expr = args.get(0);
               XQueryType t1 = XQueryType.of(t, XQueryType.QUANT_QUES);

               expr = new CastExpression(currentContext(), expr, t1);
               return expr;
            }
         }
         break;

      default:
         break;
      }

      Expression expr = FirstOrderExpression.createUnresolvedFunctionCall(currentContext(), fn, args);
      return expr;
   }

   protected QNameToken resolveFunctionQName(String name) throws XQueryException {
      final String prefx = CompilerTools.extractPrefixFromQname(name);

      if (prefx == null) {
         final String ns = currentContext().getDefaultFunctionNamespace();
         final String localPart = CompilerTools.extractLocalFromQname(name);
         return BasicTokenFactory.INSTANCE.createQName(localPart, ns, prefx);
      }

      NamespaceContext nsc = currentContext().getNamespaceContext();
      return nsc.resolveQName(name, '\u0005', prefx);
   }
   
   protected void pushContext() {
      pushContext(false);
   }   

   protected void pushContext(boolean debugAware) {
      int type = 2 | (debugAware ? 24 : 4);

      m_curCtx = new Context(m_curCtx, type);
   }

   protected void popContext() {
      m_curCtx = m_curCtx.getParent();
   }

   protected Context currentContext() {
      return m_curCtx;
   }

}
