/*
 * Maps ANTLR token type numbers back to their names for diagnostics, using a lookup table built
 * once from the vocabulary resource when the class loads.
 */
package oracle.xml.xquery.compiler.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class XQueryTokenTypeName
{
	public static String getTypeName(int tokenType)
	{
		return tokenTypeNameLookup.get(tokenType);
	}

	private static final Map<Integer, String> tokenTypeNameLookup;
	static
	{
	    tokenTypeNameLookup = new HashMap<Integer, String>();

		// The resource is resolved relative to the package of XQueryLexerLogger, and a read
		// failure stops class initialization.
		InputStream in = XQueryLexerLogger.class.getResourceAsStream("XQueryVocab.tokens");
		Properties props = new Properties();
		try
		{
			props.load(in);
		}
		catch(IOException e)
		{
			throw new IllegalStateException(e);
		}
	
		// Each property maps name to number, so it is inverted here; if two names share a number,
		// the one iterated last wins.
		for(Map.Entry<Object, Object> e : props.entrySet())
		{
			String name = e.getKey().toString();
			int type = Integer.valueOf(e.getValue().toString());

			tokenTypeNameLookup.put(type, name);
	    }	

		// Adds -1, ANTLR's EOF type, which has no entry in the file.
		tokenTypeNameLookup.put(-1, "EOF");
	}
}
