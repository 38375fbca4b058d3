/*
 * Builds a cache key for one function call: a byte string plus an Adler-32 checksum over it. The
 * bytes are an optional user prefix, then the function id text and a zero byte, then each argument
 * serialized by TokenByteWriter and followed by a zero byte. equals compares these bytes exactly,
 * and hashCode uses the checksum, so equal keys always hash alike.
 */
package oracle.xml.xquery.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;
import java.util.Arrays;
import java.util.Collection;
import java.util.zip.Adler32;

import oracle.xml.xquery.adapter.beabinxml.TokenByteWriter;
import oracle.xml.xquery.context.BasicExtension;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.util.FunctionId;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

//combines function id with typed arguments
public class InvocationId {
    private final byte[]       _buffer;
    private final FunctionId   _fi; // cacheable fix qname/arity
    
    public InvocationId( FunctionId id, TokenIterator args[], 
    					 Context ctx, boolean user, Collection<String> users ) 
    					throws XQueryException {
        _fi = id;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // With user set, the current user id is placed in front to keep the same call by
            // different users apart. The context's product extension must be a BasicExtension, or
            // the cast throws.
            if ( user ) {
                String userName = ((BasicExtension)ctx.getProductExtension())
                						.getSecurityProvider().getAccessController().getUserId();
                
                out.write( '#' );
                // getBytes uses the platform default charset, so the key bytes depend on that
                // setting.
                out.write( userName.getBytes() );
                out.write( '#' );
            }
            out.write( id.toString().getBytes() );
            out.write(0);
            for ( TokenIterator f : args ) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                TokenByteWriter.createStreamWriter(buffer).append(f);
                out.write(buffer.toByteArray());
                // A zero byte ends each argument. For example, two arguments give: id text, 0,
                // arg1, 0, arg2, 0.
                out.write(0);
            }
        }
        catch ( ClosedByInterruptException e ) {
            throw XQuerySystemException.RT_INTERRUPT.create();
        }
        catch ( IOException e ) {
            throw XQuerySystemException.UNEXPECTED.create(e);
        }

        _buffer =  out.toByteArray();
        _hash = computeHashValue();
    }
    
    /**
     * Rebuilds a key from a stored function id string and buffer, copying the buffer and
     * recomputing the checksum.
     */
    public InvocationId( String id, byte[] buffer ) {
        _buffer = new byte[buffer.length];
        System.arraycopy(buffer,0,_buffer,0,buffer.length);
        _fi = new FunctionId( id );
        _hash = computeHashValue();
    }
    
    public FunctionId id() {
        return _fi;
    }

    public byte[] data() {
        return _buffer;
    }
    
    public String toString() {
        StringBuilder builder  = new StringBuilder();
            builder.append(_fi.toString());
            
            builder.append(':');
            
    
        for ( byte c : _buffer ) {
            builder.append(String.valueOf(c));
        }
        return builder.toString();
    }
    
    public boolean equals( Object o ) {
        return o instanceof InvocationId
            && Arrays.equals( ((InvocationId) o ).data(),  _buffer );
    }
    
    public int hashCode() {
        // Adler-32 values fit in 32 bits, so the cast keeps every checksum bit.
        return (int) _hash;
    }
    
    public long getLongHash() {
    	return _hash;
    }
    
    private long computeHashValue() {
        Adler32 sum = new Adler32();
        sum.update(_buffer);
        return sum.getValue();
    }

    private final long _hash;
}
