package oracle.xml.xquery.schema;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.schema.xmlbeans.XMLBeansToXMLSchemaTypeTranslator;

import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;

/**
 * Pairs a compiled schema type system with the loader used to resolve the types it refers to.
 */
final class NativeSchema {

	/**
	 * The native schema object compiled by XML Beans library.
	 */
	private final SchemaTypeSystem m_nativeSchemaObject;
	
	/**
	 * The parent type loader which includes built in XML Schema types as well
	 * as the schema components required by the including schema documents.
	 */
	private final SchemaTypeLoader m_parentTypeLoader;
	
	/**
	 * The transparent constructor.
	 * 
	 * @param a_schemaTypeSystem compiled schema type system.
	 * @param a_parentTypeLoader schema type loader containing the built in
	 * 	types as well as the schema components required from the including
	 *  documents.
	 */
	NativeSchema(
			final SchemaTypeSystem a_schemaTypeSystem, 
			final SchemaTypeLoader a_parentTypeLoader)
	{
		// Both references are stored as given, and the caller keeps ownership.
		m_nativeSchemaObject = a_schemaTypeSystem;
		m_parentTypeLoader = a_parentTypeLoader;
	}
	
	/* ####################################################################### */
	/* === Utility ============================================================ */
	/* ####################################################################### */
	
	/**
	 * Obtains the compiled native representation of the schema.
	 * 
	 * @return the native SchemaTypeSystem object compiled by XMLBeans library.
	 */
	SchemaTypeSystem getNativeSchemaObject() {
		return m_nativeSchemaObject;
	}
	
	/**
	 * Creates a new schema type loader from the native schema type system 
	 * object and the parent type loader.
	 * 
	 * @return the loader for schema types contained by the compiled schema.
	 */
	SchemaTypeLoader createNativeSchemaTypeLoader() {
		// Types are looked up in the compiled schema first, then in the parent loader, so built-in
		// and included types also resolve.
		return XmlBeans.typeLoaderUnion(new SchemaTypeLoader[] {
				m_nativeSchemaObject, m_parentTypeLoader});
	}

	/**
	 * Translates the compiled XML Beans schema object to the native XQuery
	 * schema representation.
	 * 
	 * @return the translated schema types and annotations to the runtime 
	 * 	XMLSchema interface.
	 */
	XMLSchema translate()
	throws XQueryException
	{
		// A new translator is built on each call, so every call translates the schema again.
		XMLBeansToXMLSchemaTypeTranslator translator = 
			new XMLBeansToXMLSchemaTypeTranslator(m_nativeSchemaObject);
		return translator.translate();
	}
}
