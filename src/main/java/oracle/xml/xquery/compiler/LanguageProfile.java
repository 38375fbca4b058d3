/*
 * Lists the query language profiles and the set of expression categories each one accepts, and
 * answers membership queries for the compiler. XPath and XQuery allow only simple expressions. The
 * update facility adds vacuous and updating expressions, and the scripting extension adds
 * sequential ones as well.
 */
package oracle.xml.xquery.compiler;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public enum LanguageProfile
{
	XPATH(new ExpressionCategory[] 
	      {
	        ExpressionCategory.SIMPLE
	      }), 
	XQUERY(new ExpressionCategory[]
	      {
	        ExpressionCategory.SIMPLE
	      }),
	UPDATE_FACILITY(new ExpressionCategory[]
	      {
	        ExpressionCategory.SIMPLE,
	        ExpressionCategory.VACUOUS,
	        ExpressionCategory.UPDATING
	      }),
	SCRIPTING_EXTENSION(new ExpressionCategory[] 
	      {
	        ExpressionCategory.SIMPLE,
	        ExpressionCategory.VACUOUS,
	        ExpressionCategory.UPDATING,
	        ExpressionCategory.SEQUENTIAL
	      });
	
  /**
   * This caches values() once, so every reader shares the same array instead of getting a new
   * clone per call.
   */
  public static final LanguageProfile[] ALL = values();
  
	LanguageProfile(ExpressionCategory[] expressionCategories)
	{
		// EnumSet.copyOf throws on an empty plain collection, so an empty category list is
		// rejected here first with a bare IllegalArgumentException.
		if (expressionCategories.length == 0) 
		{
			throw new IllegalArgumentException();
		}
		m_availableExpressionCategories = EnumSet.copyOf(Arrays.asList(expressionCategories));
	}

	/**
	 * Decides, whether a certain expression category is available or not
	 * with reference to this particular language profile.
	 */
	public boolean isAvailableExpressionCategory(ExpressionCategory category)
	{
		return (m_availableExpressionCategories.contains(category));
	}
	
	private final Set<ExpressionCategory> m_availableExpressionCategories;
}
