package oracle.xml.xquery.operators;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.parser.DeclarationDependencyChecker;
import oracle.xml.xquery.compiler.parser.XQueryCompiler;
import oracle.xml.xquery.compiler.parser.XQueryCompilerBase;
import oracle.xml.xquery.compiler.parser.XQueryParserBase;
import oracle.xml.xquery.context.BaseContextOperators;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.resolvers.XQueryEntityLocator;
import oracle.xml.xquery.schema.SchemaLoader;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbcimpl.XDBCConnection;

/**
 * Loads the library modules a connection (or statement) imports: resolves each location of a
 * module namespace through the connection's resolvers, parses and compiles the module in a
 * module context of its own, normalizes, checks and optimizes its declarations, and keeps the
 * loaded modules by namespace so that later imports reuse them.
 */
public class LibraryModuleLoader {

    private final XDBCConnection m_connection;
    private final SchemaLoader m_schemaLoader;
    private final boolean m_federationMode;

    /** the loaded modules by target namespace, in load order */
    private final Map<String, List<LibraryModule>> m_modules = new LinkedHashMap<String, List<LibraryModule>>();

    /** the modules being loaded, by their locations (by namespace without any), to detect import cycles */
    private final Set<String> m_loading = new HashSet<String>();

    public LibraryModuleLoader(XDBCConnection connection, SchemaLoader schemaLoader, boolean federationMode) {
        m_connection = connection;
        m_schemaLoader = schemaLoader;
        m_federationMode = federationMode;
    }

    public SchemaLoader getSchemaLoader() {
        return m_schemaLoader;
    }

    /**
     * The modules of a namespace, loaded from the given locations unless they are loaded already.
     * Without locations the resolvers are asked for the namespace alone. The namespace of a
     * built-in module gives that module.
     *
     * @throws XQueryException when a module cannot be found, is invalid, declares another
     *         namespace, or imports (directly or not) itself
     */
    public synchronized List<LibraryModule> loadModules(String namespace, List<String> locations)
    throws XQueryException {
        for (BuiltInLibraryModule builtIn : new BuiltInLibraryModule[] { BaseContextOperators.MODULE_OP,
                BaseContextOperators.MODULE_FN, BaseContextOperators.MODULE_OP_ORA, BaseContextOperators.MODULE_FN_BEA }) {
            if (builtIn.getLocator().getNamespace().equals(namespace)) {
                return Collections.<LibraryModule>singletonList(builtIn); // loaded already, with the class
            }
        }
        List<LibraryModule> loaded = m_modules.get(namespace);
        if (loaded != null) {
            return Collections.unmodifiableList(loaded);
        }
        String key = locations == null || locations.isEmpty() ? namespace : locations.toString();
        if (!m_loading.add(key)) {
            throw XQueryStaticException.MOD_IMP_CYCLE.create();
        }
        try {
            List<String> locs = new ArrayList<String>();
            if (locations == null || locations.isEmpty()) {
                locs.add(null);
            } else {
                locs.addAll(locations);
            }
            List<LibraryModule> modules = new ArrayList<LibraryModule>(locs.size());
            for (String location : locs) {
                modules.add(loadModule(namespace, location));
            }
            m_modules.put(namespace, modules);
            return Collections.unmodifiableList(modules);
        } finally {
            m_loading.remove(key);
        }
    }

    private LibraryModule loadModule(String namespace, String location) throws XQueryException {
        XQueryEntityLocator locator = new XQueryEntityLocator(namespace, location);
        Context connectionContext = m_connection.getContext();
        OXQEntity entity;
        try {
            entity = connectionContext.resolveEntity(OXQEntityKind.MODULE, locator, null, null);
        } catch (XQueryException e) {
            throw e;
        } catch (Exception e) {
            throw XQueryStaticException.LIBRARY_MODULE_NOT_FOUND.create(e);
        }
        if (entity == null) {
            throw XQueryStaticException.LIBRARY_MODULE_NOT_FOUND.create();
        }

        Context moduleContext = m_connection.createModuleContext(entity, null, location, this);
        XQueryParserBase.Result parsed;
        try {
            parsed = XQueryParserBase.create(entity, moduleContext).parseQuery();
        } catch (IOException e) {
            throw XQuerySystemException.EXTERNAL_EXCEPTION.create(e, new Object[] { location });
        }
        if (parsed.getAST() == null || parsed.getErrorCount() > 0) {
            throw XQueryStaticException.INVALID_LIBRARY_MODULE.create();
        }
        XQueryCompilerBase.Result compiled = new XQueryCompiler(parsed).compileLibraryModule();
        if (compiled.getErrorCount() > 0) {
            throw XQueryStaticException.INVALID_LIBRARY_MODULE.create();
        }
        if (!namespace.equals(compiled.getModuleNamespaceURI())) {
            throw XQueryStaticException.LIBRARY_MODULE_NOT_FOUND.create(); // no module of that namespace there
        }

        UserLibraryModule module = new UserLibraryModule(locator, moduleContext, compiled);
        ModuleBuilder builder = new ModuleBuilder(m_federationMode, m_connection.getTypeChecker());
        UserProlog prolog = module.getProlog();
        boolean ok = builder.normalizeGlobalVariables(prolog);
        ok &= builder.normalizeFunctions(prolog);
        DeclarationDependencyChecker depChecker = DeclarationDependencyChecker.createGlobalVariableDependencyChecker();
        ok &= builder.semanticCheckGlobalVariables(prolog, depChecker);
        ok &= builder.semanticCheckFunctions(prolog, depChecker);
        depChecker.checkCycle();
        ok &= builder.typeCheckGlobalVariables(prolog);
        ok &= builder.typeCheckFunctions(prolog);
        if (!ok) {
            throw XQueryStaticException.INVALID_LIBRARY_MODULE.create();
        }
        module.setLoaded(true);
        return module;
    }

    /**
     * Makes the functions and variables of a loaded module visible in a context. Those already
     * visible there are left alone.
     */
    public static void importModule(Context context, LibraryModule module) throws XQueryException {
        OperatorManager om = context.getOperatorManager();
        for (Operator op : module.getProlog().getOperators()) {
            if (om.getOperator(op.getName(), op.getArity()) == null) {
                om.addOperator(op);
            }
        }
        for (Variable var : module.getProlog().getVariables()) {
            context.addVariable(var, true);
        }
    }

    /**
     * Forgets the modules of a namespace; the next import loads them again.
     */
    public synchronized void removeModules(String namespace) {
        m_modules.remove(namespace);
    }

    /**
     * Forgets the modules that import the schema of the given namespace.
     */
    public synchronized void removeModulesDependingOnSchema(String schemaNamespace) {
        for (Iterator<List<LibraryModule>> it = m_modules.values().iterator(); it.hasNext();) {
            for (LibraryModule m : it.next()) {
                if (m instanceof UserLibraryModule
                        && ((UserLibraryModule) m).getSchemaImports().contains(schemaNamespace)) {
                    it.remove();
                    break;
                }
            }
        }
    }

    public synchronized Set<String> listModuleNamespaces() {
        return new LinkedHashSet<String>(m_modules.keySet());
    }

    /**
     * A library module compiled from its source.
     */
    static class UserLibraryModule implements LibraryModule {
        private final XQueryEntityLocator m_locator;
        private final Context m_context;
        private final UserProlog m_prolog = new UserProlog();
        private final Set<String> m_schemaImports;
        private boolean m_loaded;

        UserLibraryModule(XQueryEntityLocator locator, Context context, XQueryCompilerBase.Result result) {
            m_locator = locator;
            m_context = context;
            m_prolog.add(result);
            m_schemaImports = result.getSchemaImports();
        }

        public XQueryEntityLocator getLocator() {
            return m_locator;
        }

        public UserProlog getProlog() {
            return m_prolog;
        }

        public Context getContext() {
            return m_context;
        }

        Set<String> getSchemaImports() {
            return m_schemaImports;
        }

        public boolean isLoaded() {
            return m_loaded;
        }

        void setLoaded(boolean loaded) {
            m_loaded = loaded;
        }

        public String toString() {
            return "module " + m_locator;
        }
    }
}
