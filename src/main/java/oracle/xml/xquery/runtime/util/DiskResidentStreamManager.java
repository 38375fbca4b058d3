package oracle.xml.xquery.runtime.util;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;

import oracle.xml.xquery.adapter.beabinxml.TokenByteWriter;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.runtime.memory.Allowance;
import oracle.xml.xquery.runtime.memory.TemporaryFile;
import oracle.xml.xquery.streams.Materializer;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * 
 * <p>Helper class to persist to disk and get back the contents of a TokenIterator.
 * 
 * <p>A TokenIteratorFileKeeper is used to point to the content of a
 * TokenIterator that was persisted to disk.
 *
 */
public class DiskResidentStreamManager
{
  private Context m_ctx;
  private Context m_staticContext;
  
  private TokenFactory m_tf;
  private XQuerySourceLocation m_sourceLoc;

  public DiskResidentStreamManager(Context ctx,Context staticContext)
  {
    m_ctx = ctx;
    m_staticContext=staticContext;
  }

  /**
   * Sets token factory
   */
  public void setTokenFactory(TokenFactory tokenFactory)
  { 
    m_tf = tokenFactory;
  } 
  

  /**
   * Sets the source location for the input stream method for use in exceptions
   */
  /*
   * We should have a concept of input stream used in assert/error types.
   */
  public void setSourceLocation(XQuerySourceLocation sLoc)
  {
    m_sourceLoc = sLoc;
  }
  
  /**
   * 
   * Write an iterator to disk.
   * 
   * <p>We write to a temporary file an iterator and give back an object
   * used to get the content back. 
   * 
   * @param it Stream to persist 
   * @param filePrefix Temporary file prefix to use in creating the temporary file name
   * @return Returns a TokenIteratorFileKeeper referencing the file containing the content of it
   */
  public TokenIteratorFileKeeper writeIterator(TokenIterator it,XQueryType [] sType,String filePrefix) throws XQueryException
  {
    TemporaryFile tfile=null;
    // Stays -1 only if writing fails, and in that case the method throws before it is used.
    int nbItems = -1;
    try
    {
      Allowance a=m_ctx.getAllowance();
      if(a==null)
        throw new IOException("Could not create a temporary file because there is no allowance in the execution context. ");
      // The file is registered with the context's resource closer, so it is closed along with that
      // closer as well as on failure here.
      tfile = a.getNewTemporaryFile(m_ctx.getResourceCloser(), null,filePrefix);
      BufferedOutputStream outStream = new BufferedOutputStream(tfile.getOutputStream());
      
      ItemCounter counter = new ItemCounter(m_ctx, m_staticContext, new TokenIterator [] { it } );
      
      counter.setSourceLocation(m_sourceLoc);
      
      // ItemCounter wraps the iterator so items are counted while they are written.
      TokenByteWriter.createStreamWriter(tfile.getOutputStream()).append(counter);
      
      nbItems=counter.getCount();
      
      // The buffered stream receives no writes itself; flushing and closing it closes the file's
      // underlying output stream after the writer is done.
      outStream.flush();
      outStream.close();
    }
    catch (Exception e)
    {
      // On any failure the partial temporary file is closed before the exception is wrapped.
      if(tfile!=null)
        tfile.close();
      throw XQuerySystemException.EXTERNAL_EXCEPTION.create(e);
    } 

    return new TokenIteratorFileKeeper(m_ctx.getAuditEvent(), sType, tfile, nbItems);
  }
  
  /**
   * Read the content of an iterator from disk using the default buffer size.
   */
  public TokenIterator readIterator(TokenIteratorFileKeeper tfk) throws XQueryException
  {
    // Default read buffer is 32 * 1024 = 32768 bytes.
    return readIterator(tfk, 32 * 1024);
  }

  /**
   * Read the content of an iterator from disk given the buffer size.
   */
  public TokenIterator readIterator(TokenIteratorFileKeeper tfk, int bufferSize)
        throws XQueryException
  {
    try
    {
      return Materializer.createTokenIterator(m_ctx, m_staticContext, m_tf,
            tfk.getFile().getInputStream(), bufferSize);
    }
    catch (ClosedByInterruptException e)
    {
      // thread was interrupted while waiting on I/O
      throw XQuerySystemException.EXTERNAL_EXCEPTION.create(e);
    }
    catch (IOException e)
    {
      throw XQuerySystemException.UNEXPECTED.create(e);
    }
  }
  
}
