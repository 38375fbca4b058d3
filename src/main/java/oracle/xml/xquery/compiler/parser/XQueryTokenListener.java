package oracle.xml.xquery.compiler.parser;

/**
 * Interface for classes requiring tokens during the lexing phase.
 */
public interface XQueryTokenListener
{
	/**
	 * Called by the internal query scanner when the next token is ready.
	 * @param tok the token being processed
	 */
	void giveToken(XQueryToken tok);
}
