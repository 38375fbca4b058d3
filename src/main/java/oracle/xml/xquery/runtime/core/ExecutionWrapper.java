package oracle.xml.xquery.runtime.core;

import java.io.File;
import java.io.IOException;

import oracle.xml.xquery.audit.AuditEvent;
import oracle.xml.xquery.audit.AuditProperties;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.memory.Allowance;
import oracle.xml.xquery.runtime.memory.TemporaryFile;
import oracle.xml.xquery.runtime.memory.TemporaryFileManager;
import oracle.xml.xquery.runtime.querycide.Mortal;
import oracle.xml.xquery.runtime.util.ResourceCloser;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Runs a whole plan: the resources its operators register are released in a scope of the
 * context's resource closer that lasts from open to close, and the run can be stopped from
 * another thread through die. Subclasses say how the scope is begun and ended and what happens
 * right before the plan opens and right after it closes.
 */
public abstract class ExecutionWrapper extends GenericIterator implements Mortal {

    /** The plan. */
    protected final TokenIterator m_root;

    /** The closer of the context, taken on open. */
    protected ResourceCloser m_resourceCloser;

    /**
     * Volatile because die may be called from another thread; the reading thread then sees the
     * reason on its next read.
     */
    private volatile XQueryException m_die;
    private long m_openTime;
    /** The allowance this wrapper granted, revoked on close. */
    private Allowance m_allowance;

    protected ExecutionWrapper(Context context, Context staticContext, TokenIterator root) {
        super(context, staticContext);
        m_root = root;
    }

    protected abstract void beginResourceScope() throws XQueryException;

    protected abstract void preOpen() throws XQueryException;

    protected abstract void endResourceScope();

    protected abstract void postClose();

    public void open() throws XQueryException {
        super.open();
        // Clears a reason left over from an earlier run, so a new run is not stopped at once.
        m_die = null;
        m_resourceCloser = m_context.getResourceCloser();
        // The scope begins before preOpen and before the plan opens, so whatever they register is
        // released with it.
        beginResourceScope();
        try {
            preOpen();
            m_root.open();
        } catch (XQueryException e) {
            // A failed open is undone right here: the scope ends, the allowance is revoked and the
            // wrapper is closed, so no resources are left behind. postClose does not run on this
            // path.
            endResourceScope();
            revokeAllowance();
            super.close();
            throw e;
        }
    }

    protected Token fetchNext() throws XQueryException {
        try {
            // Checked before every read, so die takes effect at the next read rather than in the
            // middle of one.
            checkAlive();
            return m_root.next();
        } catch (XQueryException e) {
            throw closeAfter(e);
        }
    }

    protected void doSkip() throws XQueryException {
        try {
            checkAlive();
            m_root.skipToNextNode();
        } catch (XQueryException e) {
            throw closeAfter(e);
        }
    }

    /** A failed run is over: it is closed (its scope ended) so that it can run again; returns e. */
    private XQueryException closeAfter(XQueryException e) {
        try {
            // An error from close is dropped, so the caller gets the original failure.
            close();
        } catch (XQueryException ignored) {
            // e is the error to report
        }
        return e;
    }

    public void close() throws XQueryException {
        // Close runs at most once per run: after closeAfter has closed a failed run, a later close
        // by the caller does nothing.
        if (!isOpen()) {
            return;
        }
        try {
            m_root.close();
        } finally {
            // In finally, so the scope still ends and the allowance is still revoked when closing
            // the plan throws.
            endResourceScope();
            revokeAllowance();
            postClose();
            super.close();
        }
    }

    /**
     * Stops the run: the next read reports reason.
     */
    public void die(XQueryException reason) {
        m_die = reason;
    }

    private void checkAlive() throws XQueryException {
        // The field is read once, so the check and the throw use the same reason even if die runs
        // at the same moment.
        XQueryException die = m_die;
        if (die != null) {
            throw die;
        }
    }

    /**
     * Notes the start of the evaluation for the audit.
     */
    protected void auditOpen() {
        m_openTime = System.currentTimeMillis();
    }

    /**
     * Audits the evaluation time from auditOpen to now.
     */
    protected void auditClose() {
        AuditEvent event = m_context.getAuditEvent();
        event.offer(AuditProperties.QUERY_PERFORMANCE_EVALTIME,
                Long.valueOf(System.currentTimeMillis() - m_openTime));
    }

    /**
     * Gives the run the right to spill to temporary files when its plan has operators that hold
     * their input in memory (count of them) and the context grants no such right yet; the files
     * are released with the resource scope and the right ends on close.
     */
    protected void requestAllowance(int count) {
        // When the context already holds an allowance, it is kept. This wrapper then owns none and
        // revokes none.
        if (count <= 0 || m_context.getAllowance() != null) {
            return;
        }
        m_allowance = new Allowance(new TempDirFileManager());
        m_context.setAllowance(m_allowance);
    }

    private void revokeAllowance() {
        if (m_allowance != null) {
            m_allowance.revoke();
            m_allowance = null;
        }
    }

    public void draw(Grapher g) {
        super.draw(g);
        g.edge(getName(), m_root.getName(), "root", "");
        ((Drawable) m_root).draw(g);
    }

    /**
     * Temporary files in the directory of the platform, deleted when closed.
     */
    private static final class TempDirFileManager extends TemporaryFileManager {
        public TemporaryFile createAuditedTemporaryFile(ResourceCloser resourceCloser,
                AuditEvent auditEvent, String extension) throws IOException, XQueryException {
            // The file goes in the platform's temporary directory. deleteOnExit removes it at exit
            // if nothing has deleted it before then.
            File file = File.createTempFile("xq", extension);
            file.deleteOnExit();
            TemporaryFile tf = new TemporaryFile(file, System.getProperty("user.name"), this);
            if (resourceCloser != null) {
                // Registered so that it is released with the resource scope. Without a closer,
                // nothing here releases it.
                resourceCloser.registerResource(tf);
            }
            return tf;
        }

        protected void deleteTemporaryFile(File file) {
            file.delete();
        }
    }
}
