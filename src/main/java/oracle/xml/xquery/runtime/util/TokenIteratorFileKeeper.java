package oracle.xml.xquery.runtime.util;

import oracle.xml.xquery.audit.AuditEvent;
import oracle.xml.xquery.audit.AuditProperties;
import oracle.xml.xquery.audit.AuditRecord;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.memory.LogManager;
import oracle.xml.xquery.runtime.memory.TemporaryFile;
import oracle.xml.xquery.runtime.memory.TemporaryFileManager;
import oracle.xml.xquery.types.XQueryType;

/**
 * This class allows to temporarily store tokens in a TemporaryFile.
 */
public class TokenIteratorFileKeeper implements QuerySynchronization
{
  /** The audit event. */
  private AuditEvent m_ae;
  /** The temporary file. */
  private TemporaryFile m_file;
  /** XQueryTypes for token input data. */
  private XQueryType[] m_typeAnnot;
  /** The number of items inserted. */
  private int m_noItems;

  /**
   * Fully initializing constructor.
   */
  public TokenIteratorFileKeeper(AuditEvent ae, XQueryType[] typeAnnot, TemporaryFile f, int noItems)
  {
    m_ae = ae;
    m_file = f;
    m_typeAnnot = typeAnnot;
    m_noItems = noItems;
  }

  /** Returns the current size. */
  public long getFileSize()
  {
   if(m_file == null){
  	 return 0;
   }
   return m_file.getLength();
  }

  /** Get number of tokens inserted into file.
   * (used for audit).
   * @return number of inserted tokens
   */
  public int getNoItems()
  {
    return m_noItems;
  }

  /** Get Types annotations (if any).
   * @return types of items.
   */
  public XQueryType[] getTypeAnnot()
  {
    return m_typeAnnot;
  }

  /** Get temporary file with tokens.
   * @return file keeping stored tokens.
   */
  public TemporaryFile getFile()
  {
    return m_file;
  }

  /** called on close of query. */
  public void onClose() throws XQueryException
  {
    close();
  }

  /**
   * Closes the file before reading its details for auditing; a second close would reach
   * m_file.close() again.
   */
  public void close()  throws XQueryException
  {
    LogManager.fine("FILEKEEPER: closed." );


    m_file.close();

    if(m_ae != null){
      //
      // audit record for temporary file used by keeper
      //
      AuditRecord ar0 = new AuditRecord();
      TemporaryFileManager.auditTemporaryFileInfo(m_ae,ar0,m_file);
      if(m_ae.isAudited(AuditProperties.COMMON_RESOURCES_TEMPFILE_ITEMS)){
        int its = 0;
        // With type annotations each item is stored as 2 * annotations + 1 tokens; with 3
        // annotations, 70 stored tokens count as 10 items.
        if(m_typeAnnot != null){
          // with type annotations each item takes several stored tokens
          its = m_noItems / ((m_typeAnnot.length * 2) + 1);
        }else{
  	      its = m_noItems;        
        }
        ar0.add(AuditProperties.COMMON_RESOURCES_TEMPFILE_ITEMS,its);
      }
      m_ae.add(ar0);
          
    }
    // Only the annotations are dropped; the file reference is kept for getFile() and toString().
    m_typeAnnot = null;
    
  }

  /** Returns a descriptive String representation of this object. */
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("[ TemporaryFile : ").append(m_file).append(" ] ");
    return sb.toString();
  }
}
