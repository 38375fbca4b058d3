/*
 * Keeps declared XQuery options in declaration order, mapping each option name to its string value
 * and an optional parse tree, and applies them to a query Context. Values set through
 * declareOption or copied from a plain map carry a null tree, and a null value in declareOption
 * removes the option instead. applyToContext walks the options in order and, for each one, either
 * sets the query mode, passes over names listed in OXQCFunctionMetaData.SUPPORTED_OPTIONS, or
 * rejects unknown names in the XDK XQuery namespace.
 */
package oracle.xml.xquery.xqjimpl;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQOptions;
import oracle.xml.xquery.compiler.LanguageProfile;
import oracle.xml.xquery.compiler.QueryMode;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryScriptingException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.util.Namespace;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.Context;

import org.antlr.runtime.tree.Tree;

public final class OXQCOptions implements OXQOptions
{
    /**
     * A LinkedHashMap keeps first-insertion order for getOptionNames and applyToContext. Re-adding
     * an existing name replaces its pair but keeps its place in that order.
     */
    private final Map<QName,Pair<String,Tree>> options;
    public OXQCOptions()
    {
        options = new LinkedHashMap<QName,Pair<String,Tree>>();
    }
    public OXQCOptions(final OXQCOptions source)
    {
        // The map is copied, so later adds or removes on either object do not affect the other.
        // The Pair and Tree objects themselves are shared.
        options = new LinkedHashMap<QName,Pair<String,Tree>>(source.options);
    }
    public void add(final QName qname, final String value, final Tree tree)
    {
        options.put(qname, new Pair<String,Tree>(value, tree));
    }
    public void add(final String nsURI, final String localName, final String value, final Tree tree)
    {
        add(new QName(nsURI, localName), value, tree);
    }
    public void addAll(final OXQCOptions option)
    {
        // Same-named entries from the other options overwrite the ones here, trees included.
        options.putAll(option.options);
    }
    public void addAll(final Map<QName,String> options)
    {
        for (Map.Entry<QName,String> entry : options.entrySet()) {
            // Entries from a plain map get no tree, so getAST returns null for them.
            add(entry.getKey(), entry.getValue(), null);
        }
    }
    public void clear()
    {
        options.clear();
    }
    public Set<Map.Entry<QName,Pair<String,Tree>>> entrySet()
    {
        return options.entrySet();
    }
    public Tree getAST(final QName qname)
    {
        final Pair<String,Tree> p = options.get(qname);
        if (p == null) {
            return null;
        }
        return p.second(); // The AST.
    }
    public boolean isEmpty()
    {
        return options.isEmpty();
    }
    
    @Override
    public void declareOption(final QName qname, final String value) throws XQException
    {
        if (qname == null) {
            throw OXQCUtils.createXQException("XQJ-0641");
        }
        // A null value removes the name; removing a name that is absent does nothing.
        if (value == null) {
            options.remove(qname);
        } else {
            add(qname, value, null);
        }
    }
    @Override
    public QName[] getOptionNames()
    {
        final Set<QName> k = options.keySet();
        return k.toArray(new QName[k.size()]);
    }
    @Override
    public String getOptionValue(final QName qname)
    {
        final Pair<String,Tree> p = options.get(qname);
        if (p == null) {
            return null;
        }
        return p.first(); // The option value.
    }
   
    public static boolean parseBoolean(final String value) throws XQueryException
    {
        return parseBoolean(value, Boolean.TRUE.toString(), Boolean.FALSE.toString());
    }
    
    public static boolean parseBoolean(
            final String value, 
            final String trueValue, 
            final String falseValue) throws XQueryException
    {
        // The comparison is exact and case-sensitive. With the defaults, "true" gives true, while
        // "TRUE" or null throws BAD_OPTION_DECL_VALUE.
        if (trueValue.equals(value)) {
            return true;
        }
        if (falseValue.equals(value)) {
            return false;
        }
        throw XQuerySystemException.BAD_OPTION_DECL_VALUE.create("", value);
    }
    
    public void applyToContext(final Context context) throws XQueryException
    {
        for (Map.Entry<QName,Pair<String,Tree>> option : options.entrySet()) {
            // The per-option boolean result is dropped here; only the exceptions matter.
            applyToContext(option.getKey(), option.getValue().first(), context);
        }
    }
    
    public static boolean applyToContext(final QName name, final String value, final Context context) 
    throws XQueryException
    {
        final String namespaceURI = name.getNamespaceURI();
        // The query-mode option is honoured only under the scripting profile. Under any other
        // profile it falls through to the checks below.
        if (context.getLanguageProfile() == LanguageProfile.SCRIPTING_EXTENSION
                && QueryMode.OPTION_NAME.equals(name)) 
        {
            final QueryMode mode = QueryMode.findByValue(value);
            if (mode == null) {
                throw XQueryScriptingException.SXST0009.create(value);
            }
            context.setQueryMode(mode);
            return true;
        } 
        // Known function options are accepted but not applied here, and return false.
        if (OXQCFunctionMetaData.SUPPORTED_OPTIONS.contains(name)) 
        {
            return false;
        }
        // Any other name whose namespace starts with the XDK XQuery URI is an error, while names
        // in other namespaces are ignored. The result is true only when the query mode was set.
        if (namespaceURI != null && namespaceURI.startsWith(Namespace.XDK_XQUERY.uri())) {
            throw XQuerySystemException.BAD_OPTION_DECL_NAMESPACE.create(name);
        }
        return false;
    }
}
