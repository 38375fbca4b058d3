package oracle.xml.xquery.tests;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;

import oracle.xml.xquery.OXQCompositeResolverFactory;
import oracle.xml.xquery.OXQDataSource;
import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQFileResolverFactory;
import oracle.xml.xquery.OXQHttpResolverFactory;
import oracle.xml.xquery.OXQJavaResolverFactory;
import oracle.xml.xquery.adapter.beabinxml.TokenByteWriter;
import oracle.xml.xquery.audit.engine.SimpleAuditEvent;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.MainModule;
import oracle.xml.xquery.parsers.ParserFactory;
import oracle.xml.xquery.resolvers.ClassResourceEntityResolver;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.serialization.Serializer;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.DefaultLogger;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.FileUtils;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.util.LogWarningListener;
import oracle.xml.xquery.util.MediaType;
import oracle.xml.xquery.util.SimplePlanGrapher;
import oracle.xml.xquery.util.XmlPlanGrapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.DriverManager;
import oracle.xml.xquery.xdbc.PreparedStatement;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xdbcimpl.AbstractStatement;
import oracle.xml.xquery.xdbcimpl.XDBCConnection;
import oracle.xml.xquery.xdbcimpl.XqueryStatement;
import oracle.xml.xquery.xqjimpl.OXQCConnection;
import oracle.xml.xquery.xqjimpl.OXQCDebugListenerBridge;

import org.xml.sax.InputSource;

public class XTest {
    protected List<String> queryFiles;
    protected Map queryParams;

    protected Stopwatch timerConnInit = new Stopwatch();

    protected boolean quiet;
    
    protected boolean trackMemory = false;

    protected XDBCConnection conn;
    
    
    public XTest() {
        queryFiles = new ArrayList<String>();
        queryParams = new HashMap();
    }

    protected boolean consumeOption(String a) {
        if (a.startsWith("-D")) {
            int i = a.indexOf('=');
            String k = i < 0 ? a.substring(2) : a.substring(2, i);
            String v = i < 0 ? "" : a.substring(i + 1);
            
            if (!quiet)
                System.err.println("Name: " + k + " Value: " + v);
            
            System.setProperty(k, v);
        }
        else if (a.equals("-q"))
            quiet = true;
        else
            return false;
        
        return true;
    }

    protected void consumeRest(String a) {
        if (a.indexOf('=') > 0) {
            String[] params = a.split("=");
            if (params.length > 1) {
                String key = params[0];
                String val = params[1];
                queryParams.put(key, val);
                if (!quiet)
                    System.out.println("Parameter: " + key + "=" + val + " ");
            }
        }
        else {
            queryFiles.add(a);
        }
    }
    
    protected void parse(String [] args) throws Exception {
        // Each argument is tried as an option first, otherwise it is a parameter or a query file.
        for (int i = 0; i < args.length; i++) {
            String a = args[i];

            if (!consumeOption(a))
                consumeRest(a);
        }
    }

    protected void init(String[] args) throws Exception {
        parse(args);

        initLocale();

        if (System.getProperty("debug") != null || System.getProperty("debug.remote") != null) {
            System.err.println("Attach debugger and press <ENTER> to continue ...");
            new BufferedReader(new InputStreamReader(System.in)).readLine();
            System.err.println("Continuing query execution");
        }

        timerConnInit.start();

        Properties props = new Properties(System.getProperties());
        props.setProperty("http://xmlns.oracle.com/xdk/xquery/preserve-compiler-artifacts", "true");

        // Make the connection.
        conn = (XDBCConnection)DriverManager.getConnection(props);

        // Add the HTTP, file, java and classloader entity resolvers
        OXQCompositeResolverFactory cerf = conn.createEntityResolverFactory(OXQCompositeResolverFactory.class);
        OXQHttpResolverFactory httpResolverFactory =
            conn.createEntityResolverFactory(OXQHttpResolverFactory.class);
        httpResolverFactory.setContentTypeFromResponseHeader(true);
        cerf.addResolver(httpResolverFactory.createResolver());
        OXQFileResolverFactory chrf = conn.createEntityResolverFactory(OXQFileResolverFactory.class);
        cerf.addResolver(chrf.createResolver());
        OXQJavaResolverFactory cljrf = conn.createEntityResolverFactory(OXQJavaResolverFactory.class);
        cljrf.setClassLoader(getClass().getClassLoader());
        cerf.addResolver(cljrf.createResolver());
        
        cerf.addResolver(new ClassResourceEntityResolver(getClass()));
        
        conn.setEntityResolver(cerf.createResolver());

        // Attach an XQJ connection to the connection context
        OXQDataSource ds = new OXQDataSource();
        Context context = conn.getContext();
        context.setXQConnection((OXQCConnection)ds.getConnection());

        // Setup logger
        String logF = System.getProperty("ld.logfile");
        if (logF != null) {
            OutputStream logStr = new FileOutputStream(new File(logF));
            DefaultLogger log = new DefaultLogger(new PrintWriter(logStr, true));
            LogWarningListener wl = new LogWarningListener(log);
            context.setLogger(log);
            context.setWarningListener(wl);
        }

        timerConnInit.stop();

    }

    private void initLocale() {
        String localeStr = System.getProperty("locale");
        if (localeStr != null) {
            String[] s = localeStr.split("_");
            Locale locale;
            switch (s.length) {
            case 1:
                locale = new Locale(s[0]);
                break;
            case 2:
                locale = new Locale(s[0], s[1]);
                break;
            case 3:
                locale = new Locale(s[0], s[1], s[2]);
                break;
            default:
                throw new IllegalArgumentException("Invalid locale specification: " + localeStr);
            }
            Locale.setDefault(locale);
            if (!quiet)
                System.err.println("Locale: " + locale);
        }
    }

    public void runTest(int times) throws Exception {
        Exception error = null;
        for (Object file : queryFiles) {
            String name = file.toString();
            for (int i = 0; i < times; i++) {
                try {
                    runQuery(name);
                } catch (Exception e) {
                    if (Boolean.getBoolean("no.fail.fast")) {
                        e.printStackTrace();
                        error = error == null ? e : error;
                    } else {
                        throw e;
                    }
                }
            }
        }
        if (error != null) throw error;
    }

    protected String readFile(String queryFileName) throws Exception {
        if (!quiet)
            System.err.println("Loading query file: " + queryFileName);
            final String query = FileUtils.slurpFile(queryFileName);
            if (!quiet)
                printFile(query, System.out);
            return query;
    }
    
    protected void printFile(String contents, PrintStream target) {
        Scanner scanner = new Scanner(contents);
        int lineNumber = 1;
        while (scanner.hasNextLine()) {
            String line = scanner.nextLine();
            target.printf("%3d|  %s\n", lineNumber, line);
            ++lineNumber;
        }
    }

    protected void runQuery(String queryFileName) throws Exception {
        // Object initialization
        TokenIterator it = null;
        Stopwatch timer = new Stopwatch();
        final String queryString = readFile(queryFileName);
        // Determine the Media Type
        MediaType.Base queryLang = 
            queryFileName.endsWith(".xqx") || queryFileName.endsWith(".xml") ?
            MediaType.Base.APPLICATION_XQUERYX : MediaType.Base.APPLICATION_XQUERY;

        SimpleAuditEvent auditListener = System.getProperty("audit") != null ?
            new SimpleAuditEvent() : null;

        if (Boolean.getBoolean("ld.allow.runtime_constraints")) {
            throw new UnsupportedOperationException("NYI");
        }

        //
        // Execution
        //

        // "Prepare query
        Stopwatch timerPrep = new Stopwatch();
        timerPrep.start();
        PreparedStatement stmt = null;
        boolean errorCompilation = false;
        int numCompilations = 1;
        try {
            numCompilations = Integer.parseInt(System.getProperty("repeat.compile"));
        } catch (Throwable e) {
        }
        OXQEntity entity = new OXQEntity(queryString, queryLang.toString());
        // do compilation numCompilations times
        for (int ii = 0; ii < numCompilations; ++ii) {
            try {
                // Compile with a statement context for the entity.
                Context statementContext = 
                    (Context) conn.createStatementContext(entity, null);
                statementContext.setBaseURIEntity(new AnyURI(new File(queryFileName).toURI()));
                stmt = conn.prepareStatement(entity, statementContext);
            }
            catch (XQueryException e) {
                if (numCompilations > 1) {
                    errorCompilation = true;
                    System.err.print("Error at compilation attempt " + ii + ": ");
                    e.printStackTrace();
                    System.err.println();
                }
                else
                    throw e;
            }
        }
        if (errorCompilation) {
            System.err.println("Compilation failure. Error messages should've been provided.");
            return;
        }

        if (System.getProperty("expr") != null) {
            MainModule mm = ((XqueryStatement)stmt).getModule();
            System.err.println("---- Optimized Expression ----");
            System.err.println(mm.getOptimizedBody());
            System.err.println("------------------------------");
        }

        // "Compile" test case of compilation errors
        if (!stmt.hadErrors()) {

            int cloneCount = 0;
            if (Boolean.getBoolean("ld.stmt.clone"))
                cloneCount = 1;
            try {
                cloneCount = Integer.parseInt(System.getProperty("repeat.clone"));
            } catch (Throwable e) {
            }
            for (int ii = 0; ii < cloneCount; ++ii) {
                stmt = stmt.cloneStatement();
            }

            if (Boolean.getBoolean("http://xmlns.oracle.com/xdk/xquery/debug-mode")) {
                ShellDebugger dbg = new ShellDebugger(
                    new ShellDebugger.ModuleFileResolver() {

                        @Override public String resolve(String key)
                            throws IOException {
                            if (key.startsWith("file:/"))
                                key = key.substring(5);
                            return FileUtils.slurpFile(key);
                        }
                    });
                OXQCDebugListenerBridge listener = new OXQCDebugListenerBridge(dbg);
                ((AbstractStatement)stmt).setDebugListener(listener);
            }

            int timeOut = Integer.getInteger("timeout", 0);
            // Set variable declarations
            for (Map.Entry entry : (Set<Map.Entry>) queryParams.entrySet()) {
                String var = (String) entry.getKey();

                setParameterValue(stmt, var, (String) entry.getValue());
            }

            if (auditListener != null)
                stmt.setAuditEvent(auditListener);

            //==== Execute the statement
            it = stmt.execute(timeOut);
        }

        timerPrep.stop();

        if (!quiet) {
            System.out.println("\nCompilation is DONE!");
            System.out.println("Compilation time: " + timerPrep.getElapsedTime() + "ms");
        }
        
        if (stmt.hadErrors()) {
            System.out.println();
            System.out.println("WARNING: Compilation produced \"Unbound External Function\" " +
                "exceptions!\nAll cloning and execution is being SKIPPED!");
            return;
        }

        PrintStream resultsOut;
        if (System.getProperty("output.dir") != null) {
            String queryShortName = queryFileName.substring(
                queryFileName.lastIndexOf(File.separator) + 1, queryFileName.lastIndexOf("."));
            String outFileName = System.getProperty("output.dir") + File.separator +
                queryShortName + ".xml";
            FileOutputStream out = new FileOutputStream(outFileName);
            resultsOut = new PrintStream(out);
        }
        else if (System.getProperty("output.nullify") != null) {
                OutputStream out = new OutputStream() {
                @Override public void write(int b) { }
                @Override public void write(byte[] b) { }
                @Override public void write(byte[] b, int off, int len) { }
                @Override public void flush() { }
                @Override public void close() { }
            };
            resultsOut = new PrintStream(out);
        }
        else 
            resultsOut = System.out;

        displayRuntimePlan((Drawable)it);

        int numExecutions = 1;
        try {
            numExecutions = Integer.parseInt(System.getProperty("repeat.exec"));
        } catch (Throwable e) {
        }

        boolean printResult = System.getProperty("no.print") == null;
        boolean prettyPrint = System.getProperty("pretty.print") != null;

        Runtime.getRuntime().gc();

        if (System.getProperty("trackMemory") != null) {
            trackMemory = true;
            System.err.println("FreeMem: " + Runtime.getRuntime().freeMemory() + "\nMaxMem: " +
                               Runtime.getRuntime().maxMemory());
        }

        new Context(conn.getContext());
        Serializer serializer = new Serializer();
        serializer.setIndent(prettyPrint);

        long execTimeTotalNsec = 0;
        try {
            for (int ii = 0; ii < numExecutions; ++ii) {
                timer.start();
                if (printResult) {
                    serializer.serialize(it, (Appendable) resultsOut);
                    resultsOut.flush();
                }
                else {
                    it.open();
                    while (it.next() != null) {
                    }
                    it.close();
                }
                timer.stop();

                if (trackMemory) {
                    System.gc();
                    System.err.println("\n  FreeMem: " + Runtime.getRuntime().freeMemory() + "  ("
                                     + ii + ")" + "\n  MaxMem: " + Runtime.getRuntime().maxMemory());
                }

                if (!quiet) {
                    System.out.println("\nExecution is DONE!");
                    System.out.println("Execution time: " + timer.getElapsedTimeNanos() / 1000 + "usec");
                }

                execTimeTotalNsec += timer.getElapsedTimeNanos();
            }
            if (resultsOut != System.out)
                resultsOut.close();
        }finally {
            if (auditListener != null)
                System.err.println(auditListener.toString());
        }

        String binxmlDumpFile;
        if ((binxmlDumpFile = System.getProperty("ld.dump.binxml")) != null) {
            int numTimes = Integer.getInteger("binxml.times", 1);
            if (!quiet)
                System.out.println("\nDumping BimXml (" + numTimes + ") time(s)");
            for (int i = 0; i < numTimes; i++) {
                Stopwatch binxmlTimer = new Stopwatch();
                binxmlTimer.start();
                DataOutputStream out =
                    new DataOutputStream((OutputStream) new FileOutputStream(binxmlDumpFile));
                TokenByteWriter tbw = TokenByteWriter.createStreamWriter(out);
                tbw.append(it);
                out.close();

                binxmlTimer.stop();
                System.out.println("    Execution time: " + binxmlTimer.getElapsedTimeNanos() / 1000 + "usec");
            }
            if (!quiet) {
                System.out.println("\nBimXml dump is DONE!");
                System.out.println("" + "Execution time: " + timer.getElapsedTime() + "ms");
            }
        }
        if (!quiet) {
            System.out.println("Compilation time: " + timerPrep.getElapsedTime() + "ms, " +
                "execution time: " + execTimeTotalNsec / numExecutions / 1000 + " usec, " +
                "initialization time: " + timerConnInit.getElapsedTime() + "ms");
        }
    }

    private String trimNamespaces(Expression expr) {
        String e = expr.toString();
        e = e.replaceAll("\\{http\\://xmlns.oracle.com/xdk/xquery/operators\\}", "");
        e = e.replaceAll("\\{http\\://www.w3.org/2005/xpath-functions\\}", "");
        e = e.replaceAll("\\{http\\://www.w3.org/2005/xpath-operators\\}", "");
        return e;
    }

    private void displayRuntimePlan(Drawable plan) {
        if (System.getProperty("plan.runtime") != null || System.getProperty("xmlPlan.runtime") != null) {
            StringBuilder s = new StringBuilder();
            Grapher g =
                System.getProperty("plan.runtime") != null ? new SimplePlanGrapher(s) : new XmlPlanGrapher(s);
            plan.draw(g);
            g.close();
            System.out.println(s);
        }
    }

    private void setParameterValue(PreparedStatement stmt, String var, String val)
    throws XQueryException, IOException {
        QNameToken name = null;
        Context ctx = (Context)conn.getContext();

        if (var.equals(".")) {
            name = CompilerConstants.DOT_VAR;
        }
        else {
            name = ctx.getNamespaceContext().resolveQName((String)var, '\u0000');
        }

        String[] valTokens = val.trim().split(",");

        QNameToken typeName = null;
        val = valTokens[0];
        if (valTokens.length > 1) {
            String typeStr = valTokens[1];
            if (typeStr.equals("document")) {
                // Transparent conversion of a filename to a
                // corresponding document node
                ctx = new Context(conn.getContext());
                File file = new File(val);
                String systemId = file.toURI().toString();
                InputSource input = new InputSource(new FileInputStream(file));
                input.setSystemId(systemId);
                stmt.setComplex(name,
                    ParserFactory.getParserFactory(ctx, ctx).createParser(input, ctx));
                return;
            }
            else {
                typeName = 
                    conn.getContext().getNamespaceContext()
                    .resolveQName(typeStr,
                                  '\u0000');
            }
        }
        else {
            typeName = XQueryType.STRING.name();
        }
        stmt.setAtomic(name, typeName, val);
    }

    public static void main(String[] args) throws Exception {
        XTest test = new XTest();
        test.init(args);

        int times = 1;
        try {
            times = Integer.parseInt(System.getProperty("repeat"));
        } catch (Throwable e) {
        }
        test.runTest(times);
    }

    private static class Stopwatch {
        private long m_startTime;
        private long m_endTime;

        void start() {
            m_startTime = System.nanoTime();
        }

        void stop() {
            m_endTime = System.nanoTime();
        }

        long getElapsedTime() {
            return getElapsedTimeNanos() / 1000000L;
        }

        long getElapsedTimeNanos() {
            return m_endTime - m_startTime;
        }
    }
}
