/*
 * Builds a fixed catalogue of audit property descriptors, one public static field per property,
 * each made from an audit group, a short name string, a readable description, a severity and two
 * boolean flags that every entry here sets to true. The fields come in thirteen runs, one per
 * group, and after each run a static block passes every field of that run to
 * AuditPropertiesList.addRecord. Java runs field initializers and static blocks in textual order
 * when the class is initialized, so each block sees its descriptors already built. All 62
 * registrations therefore happen once, at that initialization, in source order.
 */
package oracle.xml.xquery.audit;

/**
 * Holds no instance state. A descriptor is told apart by its group together with its name string,
 * because names such as parameters, time, exception, name, source and result repeat across groups
 * but never repeat within one group here.
 */
public class AuditProperties
{
	/** Query/Function/Name of the function audited. */ 
	public static AuditPropertyDescriptor QUERY_FUNCTION_NAME = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_FUNCTION, "name", "Name of the audited function.", AuditSeverity.WARNING, true, true);
	/** Query/Function/Parameters passed to the function audited. */ 
	public static AuditPropertyDescriptor QUERY_FUNCTION_PARAMETERS = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_FUNCTION, "parameters", "Parameters passed to the audited function.", AuditSeverity.INFORMATION, true, true);
	/** Query/Function/Execution results. */ 
	public static AuditPropertyDescriptor QUERY_FUNCTION_RESULT = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_FUNCTION, "result", "Function execution results.", AuditSeverity.INFORMATION, true, true);

	/**
	 * Must stay below the three declarations it reads, because a static block may not read a
	 * static field by its simple name before that field is declared. Running later in textual
	 * order also ensures each field already holds its descriptor, not null, when it is handed to
	 * addRecord.
	 */
	static
	{
		// Registration order follows declaration order within each block, and groups reach
		// AuditPropertiesList in the order their blocks appear, from the query function group
		// first to the update relational group last.
		AuditPropertiesList.addRecord(QUERY_FUNCTION_NAME);
		// Parameters and result are INFORMATION, while the name descriptor above is WARNING, so at
		// a WARNING threshold only the function name would qualify if severities are filtered that
		// way.
		AuditPropertiesList.addRecord(QUERY_FUNCTION_PARAMETERS);
		AuditPropertiesList.addRecord(QUERY_FUNCTION_RESULT);
	}

	/** Query/Performance/CompileTime */
	public static AuditPropertyDescriptor QUERY_PERFORMANCE_COMPILETIME = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_PERFORMANCE, "compiletime", "Compilation time (ms.).", AuditSeverity.INFORMATION, true, true);
	/** Query/Performance/EvaluationTime */		
	public static AuditPropertyDescriptor QUERY_PERFORMANCE_EVALTIME = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_PERFORMANCE, "evaltime", "Evaluation time (ms.).", AuditSeverity.INFORMATION, true, true);

	/**
	 * Both performance descriptors state milliseconds in their descriptions, so values recorded
	 * under them should use that unit to keep the descriptions accurate.
	 */
	static
	{
		AuditPropertiesList.addRecord(QUERY_PERFORMANCE_COMPILETIME);
		AuditPropertiesList.addRecord(QUERY_PERFORMANCE_EVALTIME);
	}
	
	/** Query/Wrappers/Relational: Data source name.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_RELATIONAL_SOURCE = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_RELATIONAL, "source", "Data source name.", AuditSeverity.INFORMATION, true, true);
	/** Query/Wrappers/Relational: Sql statement text.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_RELATIONAL_SQL = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_RELATIONAL, "sql", "SQL statement text.", AuditSeverity.INFORMATION, true, true);
	/** Query/Wrappers/Relational: Parameters.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_RELATIONAL_PARAMETERS = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_RELATIONAL, "parameters", "Parameters passed.", AuditSeverity.DEBUG, true, true);
	/** Query/Wrappers/Relational: Substitution name.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_RELATIONAL_SUBSTITUTION_NAME = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_RELATIONAL, "substitutionname", "Name of the SQL substitution, if used.", AuditSeverity.DEBUG, true, true);
	/** Query/Wrappers/Relational: Sql base statement text (not substituted).*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_RELATIONAL_BASE_SQL = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_RELATIONAL, "basesql", "Base SQL statement text.", AuditSeverity.DEBUG, true, true);
	/** Query/Wrappers/Relational: Rows returned.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_RELATIONAL_ROWS = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_RELATIONAL, "rows", "Number of rows returned.", AuditSeverity.INFORMATION, true, true);
	/** Query/Wrappers/Relational: termination exception if it occured.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_RELATIONAL_EXCEPTION = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_RELATIONAL, "exception", "Message of the exception, if one occurred.", AuditSeverity.FAILURE, true, true);
	/** Query/Wrappers/Relational: Total time spent in execution of the wrapper.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_RELATIONAL_TIME = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_RELATIONAL, "time", "Time spent (ms.)",  AuditSeverity.INFORMATION, true, true);

	/**
	 * Registers all eight relational wrapper descriptors. Exception is the group's only FAILURE
	 * entry, parameters, substitution name and base SQL are DEBUG, and source, sql, rows and time
	 * are INFORMATION.
	 */
	static
	{
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_RELATIONAL_SOURCE);
		// The executed statement text registers at INFORMATION, while its unsubstituted base form
		// is added further down at DEBUG, so the two can surface at different severities.
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_RELATIONAL_SQL);
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_RELATIONAL_PARAMETERS);
		// Substitution name and base SQL only carry values when a substitution was used, as their
		// descriptions say. Both are still registered unconditionally here.
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_RELATIONAL_SUBSTITUTION_NAME);
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_RELATIONAL_BASE_SQL);
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_RELATIONAL_ROWS);
		// Every wrapper group's exception descriptor in this class uses FAILURE severity. The
		// failover group further down is the one place an exception descriptor is WARNING instead.
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_RELATIONAL_EXCEPTION);
		// The description for this time descriptor reads "Time spent (ms.)" without a closing
		// period, unlike the other wrapper time descriptions. Any code that compares description
		// text must match it exactly.
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_RELATIONAL_TIME);
	}

	/** Query/Wrappers/WebServices: WSDL identifier.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_WS_WSDL = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_WS, "wsdl", "Service description.", AuditSeverity.INFORMATION, true, true);
	/** Query/Wrappers/WebServices: executed operation.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_WS_OPERATION = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_WS, "operation", "Service executed.", AuditSeverity.INFORMATION, true, true);
	/** Query/Wrappers/WebServices: parameters passed.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_WS_PARAMETERS = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_WS, "parameters", "Parameters passed.", AuditSeverity.DEBUG, true, true);
	/** Query/Wrappers/WebServices: result returned.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_WS_RESULT = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_WS, "result", "Result returned.", AuditSeverity.DEBUG, true, true);
	/** Query/Wrappers/WebServices: exception if it occured.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_WS_EXCEPTION = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_WS, "exception", "Message of the exception, if one occurred.", AuditSeverity.FAILURE, true, true);
	/** Query/Wrappers/WebServices: Total time spent in execution of the wrapper.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_WS_TIME = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_WS, "time", "Time spent (ms.).", AuditSeverity.INFORMATION, true, true);

	/**
	 * Registers the six web service wrapper descriptors. Parameters and result are DEBUG here,
	 * whereas the query function group registers its result at INFORMATION.
	 */
	static
	{
		// The wsdl and operation descriptors identify the service description and the operation
		// run, and they have no counterpart in the Java wrapper group below.
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_WS_WSDL);
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_WS_OPERATION);
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_WS_PARAMETERS);
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_WS_RESULT);
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_WS_EXCEPTION);
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_WS_TIME);
	}

	/** Query/Wrappers/Java: executed name.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_JAVA_NAME = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_JAVA, "name", "Name of the service.", AuditSeverity.INFORMATION, true, true);
	/** Query/Wrappers/Java: parameters passed.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_JAVA_PARAMETERS = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_JAVA, "parameters", "Parameters passed.", AuditSeverity.DEBUG, true, true);
	/** Query/Wrappers/Java: result returned.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_JAVA_RESULT = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_JAVA, "result", "Result returned.", AuditSeverity.DEBUG, true, true);
	/** Query/Wrappers/Java: exception if it occured.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_JAVA_EXCEPTION = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_JAVA, "exception", "Message of the exception, if one occurred.", AuditSeverity.FAILURE, true, true);
	/** Query/Wrappers/Java: Total time spent in execution of the wrapper.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_JAVA_TIME = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_JAVA, "time", "Time spent (ms.).", AuditSeverity.INFORMATION, true, true);

	/**
	 * Registers the five Java wrapper descriptors. They follow the web service group's shape of
	 * parameters, result, exception and time, with a single name descriptor in place of wsdl and
	 * operation.
	 */
	static
	{
		// Name uses the name string "name", which is also used by the query function, file,
		// procedure and update procedure groups, so only the group separates them.
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_JAVA_NAME);
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_JAVA_PARAMETERS);
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_JAVA_RESULT);
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_JAVA_EXCEPTION);
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_JAVA_TIME);
	}

	/** Query/Wrappers/File: file processed.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_FILE_NAME = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_FILE, "name", "Identifier.", AuditSeverity.INFORMATION, true, true);
	/** Query/Wrappers/File: exception if it occured.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_FILE_EXCEPTION = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_FILE, "exception", "Message of the exception, if one occurred.", AuditSeverity.FAILURE, true, true);
	/** Query/Wrappers/File: Total time spent in execution of the wrapper.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_FILE_TIME = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_FILE, "time", "Time spent (ms.).", AuditSeverity.INFORMATION, true, true);

	/**
	 * Registers the file wrapper group, the smallest wrapper group with three descriptors. No
	 * parameters, result or rows descriptor exists for it, so only the file identifier, an
	 * exception message and elapsed time can be described here.
	 */
	static
	{
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_FILE_NAME);
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_FILE_EXCEPTION);
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_FILE_TIME);
	}

	/** Query/Wrappers/Procedure: datasource name.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_PROCEDURE_SOURCE = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_PROCEDURE, "datasource", "Data source.", AuditSeverity.INFORMATION, true, true);
	/** Query/Wrappers/Procedure: procedure name.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_PROCEDURE_NAME = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_PROCEDURE, "name", "Identifier of the procedure.", AuditSeverity.INFORMATION, true, true);
	/** Query/Wrappers/Procedure: parameters passed.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_PROCEDURE_PARAMETERS = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_PROCEDURE, "parameters", "Parameters passed.", AuditSeverity.DEBUG, true, true);
	/** Query/Wrappers/Procedure: rows returned.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_PROCEDURE_ROWS = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_PROCEDURE, "rows", "Number of rows returned.", AuditSeverity.INFORMATION, true, true);
	/** Query/Wrappers/Procedure: exception.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_PROCEDURE_EXCEPTION = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_PROCEDURE, "exception", "Message of the exception, if one occurred.", AuditSeverity.FAILURE, true, true);
	/** Query/Wrappers/Procedure: Total time spent in execution of the wrapper.*/
	public static AuditPropertyDescriptor QUERY_WRAPPERS_PROCEDURE_TIME = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_WRAPPERS_PROCEDURE, "time", "Time spent (ms.)",  AuditSeverity.INFORMATION, true, true);

	/**
	 * Registers the six procedure wrapper descriptors. Its data source uses the name string
	 * "datasource", while both relational groups use "source" for the same kind of value, so
	 * lookups by name string must use the exact text for each group.
	 */
	static
	{
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_PROCEDURE_SOURCE);
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_PROCEDURE_NAME);
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_PROCEDURE_PARAMETERS);
		// Rows is INFORMATION and parameters DEBUG, matching the relational wrapper group's
		// severities for these two kinds of value.
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_PROCEDURE_ROWS);
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_PROCEDURE_EXCEPTION);
		AuditPropertiesList.addRecord(QUERY_WRAPPERS_PROCEDURE_TIME);
	}
	
	/** Query/Failover/Label.*/
	public static AuditPropertyDescriptor QUERY_FAILOVER_LABEL = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_FAILOVER, "label", "User-defined label, if available.", AuditSeverity.WARNING, true, true);
	/** Query/Failover/Function.*/
	public static AuditPropertyDescriptor QUERY_FAILOVER_FUNCTION = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_FAILOVER, "function", "Function name (fn-bea:timeout or fn-bea:fail-over).", AuditSeverity.WARNING, true, true);
	/** Query/Failover/SourceFile.*/
	public static AuditPropertyDescriptor QUERY_FAILOVER_SOURCEFILE = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_FAILOVER, "sourcefile", "Source file containing the function call.", AuditSeverity.WARNING, true, true);
	/** Query/Failover/SourceLine.*/
	public static AuditPropertyDescriptor QUERY_FAILOVER_SOURCELINE = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_FAILOVER, "sourceline", "Source line containing the function call.", AuditSeverity.WARNING, true, true);
	/** Query/Failover/SourceColumn.*/
	public static AuditPropertyDescriptor QUERY_FAILOVER_SOURCECOLUMN = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_FAILOVER, "sourcecolumn", "Source column of the function call.", AuditSeverity.WARNING, true, true);
	/** Query/Failover/Exception.*/
	public static AuditPropertyDescriptor QUERY_FAILOVER_EXCEPTION = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_FAILOVER, "exception", "Exception that caused the failover, if available.", AuditSeverity.WARNING, true, true);
	/** Query/Failover/Timeout.*/
	public static AuditPropertyDescriptor QUERY_FAILOVER_TIMEOUT = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_FAILOVER, "timeout", "Timeout that was exceeded, if any.", AuditSeverity.WARNING, true, true);

	/**
	 * Registers the seven failover descriptors, all at WARNING severity, including exception,
	 * which other groups mark FAILURE.
	 */
	static
	{
		AuditPropertiesList.addRecord(QUERY_FAILOVER_LABEL);				
		// The function descriptor's description names the two functions whose calls it covers, and
		// the next three descriptors give the source file, line and column of that call.
		AuditPropertiesList.addRecord(QUERY_FAILOVER_FUNCTION);
		AuditPropertiesList.addRecord(QUERY_FAILOVER_SOURCEFILE);
		AuditPropertiesList.addRecord(QUERY_FAILOVER_SOURCELINE);
		AuditPropertiesList.addRecord(QUERY_FAILOVER_SOURCECOLUMN);
		AuditPropertiesList.addRecord(QUERY_FAILOVER_EXCEPTION);
		// Timeout describes the limit that was exceeded "if any", so it may carry no value when
		// the failover came from an exception rather than a timeout.
		AuditPropertiesList.addRecord(QUERY_FAILOVER_TIMEOUT);
	}

	/** Query/Cache/Data/FunctionId: function identifier.*/
	public static AuditPropertyDescriptor QUERY_CACHE_DATA_FUNCTIONID = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_CACHE_DATA, "functionid", "Function name.", AuditSeverity.INFORMATION, true, true);
	/** Query/Cache/Data/Retrieved: Result found in cache.*/
	public static AuditPropertyDescriptor QUERY_CACHE_DATA_RETRIEVED = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_CACHE_DATA, "retrieved", "True if found in cache, False otherwise.", AuditSeverity.INFORMATION, true, true);
	/** Query/Cache/Data/ForcedRefresh: GET_CURRENT_DATA=true.*/
	public static AuditPropertyDescriptor QUERY_CACHE_DATA_FORCEDREFRESH = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_CACHE_DATA, "forcedrefresh", "True and set if GET_CURRENT_DATA attribute was set.", AuditSeverity.WARNING, true, true);
	/** Query/Cache/Data/RemainTTL: remaining time to live.*/
	public static AuditPropertyDescriptor QUERY_CACHE_DATA_REMAINTTL = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_CACHE_DATA, "remainttl", "Time remaining for the cache to live (seconds).", AuditSeverity.INFORMATION, true, true);
	/** Query/Cache/Data/Time: total time spent in cache retrieval operation.*/
	public static AuditPropertyDescriptor QUERY_CACHE_DATA_TIME = 
		new AuditPropertyDescriptor(AuditGroups.QUERY_CACHE_DATA, "time", "Duration of cache retrieval operation.", AuditSeverity.DEBUG, true, true);

	/**
	 * Registers the five data cache descriptors. Forcedrefresh is the group's only WARNING, time
	 * is DEBUG, and functionid, retrieved and remainttl are INFORMATION.
	 */
	static
	{
		AuditPropertiesList.addRecord(QUERY_CACHE_DATA_FUNCTIONID);
		// Retrieved is described as True when the result was found in cache and False otherwise,
		// so it holds a boolean outcome rather than the cached data.
		AuditPropertiesList.addRecord(QUERY_CACHE_DATA_RETRIEVED);
		AuditPropertiesList.addRecord(QUERY_CACHE_DATA_FORCEDREFRESH);
		// Remaining time to live is described in seconds, while the time and duration descriptors
		// elsewhere that state a unit use milliseconds. Converting between the two is left to
		// whoever records the value.
		AuditPropertiesList.addRecord(QUERY_CACHE_DATA_REMAINTTL);
		AuditPropertiesList.addRecord(QUERY_CACHE_DATA_TIME);
	}

	/** CommonResources/TempFile/Source */
	public static AuditPropertyDescriptor COMMON_RESOURCES_TEMPFILE_SOURCE = 
		new AuditPropertyDescriptor(AuditGroups.COMMON_RESOURCES_TEMPFILE, "source", "The operator that caused data to be spilled. ", AuditSeverity.INFORMATION, true, true);
	/** CommonResources/TempFile/File */
	public static AuditPropertyDescriptor COMMON_RESOURCES_TEMPFILE_FILE = 
		new AuditPropertyDescriptor(AuditGroups.COMMON_RESOURCES_TEMPFILE, "file", "The temporary file where the data is stored. ", AuditSeverity.INFORMATION, true, true);
	/** CommonResources/TempFile/CreateTime */
	public static AuditPropertyDescriptor COMMON_RESOURCES_TEMPFILE_CREATED = 
		new AuditPropertyDescriptor(AuditGroups.COMMON_RESOURCES_TEMPFILE, "createtime", "The time and date that the file was created.", AuditSeverity.DEBUG, true, true);
	/** CommonResources/TempFile/DeleteTime */
	public static AuditPropertyDescriptor COMMON_RESOURCES_TEMPFILE_DELETED = 
		new AuditPropertyDescriptor(AuditGroups.COMMON_RESOURCES_TEMPFILE, "deletetime", "The time and date that the file was deleted.", AuditSeverity.DEBUG, true, true);
	/** CommonResources/TempFile/Size*/
	public static AuditPropertyDescriptor COMMON_RESOURCES_TEMPFILE_SIZE = 
		new AuditPropertyDescriptor(AuditGroups.COMMON_RESOURCES_TEMPFILE, "size", "The size in bytes of the temporary file, before it was deleted. ", AuditSeverity.DEBUG, true, true);
	/** CommonResources/TempFile/Items*/
	public static AuditPropertyDescriptor COMMON_RESOURCES_TEMPFILE_ITEMS = 
		new AuditPropertyDescriptor(AuditGroups.COMMON_RESOURCES_TEMPFILE, "items", "The number of items in the temporary file, before it was deleted. ", AuditSeverity.DEBUG, true, true);

	/**
	 * Registers the six temporary file descriptors. Source and file are INFORMATION, while the
	 * create time, delete time, size and item count are DEBUG.
	 */
	static
	{
		AuditPropertiesList.addRecord(COMMON_RESOURCES_TEMPFILE_SOURCE);
		AuditPropertiesList.addRecord(COMMON_RESOURCES_TEMPFILE_FILE);
		AuditPropertiesList.addRecord(COMMON_RESOURCES_TEMPFILE_CREATED);
		AuditPropertiesList.addRecord(COMMON_RESOURCES_TEMPFILE_DELETED);
		// Size is described in bytes and items as a count, and both are described as measured
		// before the file was deleted. They should therefore be taken before the file is removed,
		// not read back afterwards.
		AuditPropertiesList.addRecord(COMMON_RESOURCES_TEMPFILE_SIZE);
		AuditPropertiesList.addRecord(COMMON_RESOURCES_TEMPFILE_ITEMS);
	}
	
	/** Common/Time/TimeStamp - event creation time */
	public static AuditPropertyDescriptor COMMON_TIME_TIMESTAMP = 
		new AuditPropertyDescriptor(AuditGroups.COMMON_TIME, "timestamp", "Time when the audit event was created.", AuditSeverity.INFORMATION, true, true);
	/** Common/Time/Duration - time period of the event */
	public static AuditPropertyDescriptor COMMON_TIME_DURATION = 
		new AuditPropertyDescriptor(AuditGroups.COMMON_TIME, "duration", "Time between audit event creation and last record collected in milliseconds.", AuditSeverity.INFORMATION, true, true);

	/**
	 * Registers the two common time descriptors, which are not tied to any query or update group.
	 */
	static
	{
		AuditPropertiesList.addRecord(COMMON_TIME_TIMESTAMP);
		// Duration is described as the milliseconds between the event's creation, given by the
		// timestamp descriptor, and the last record collected, so it depends on when collection
		// stops.
		AuditPropertiesList.addRecord(COMMON_TIME_DURATION);
	}
	
	/** Update/Procedure/Name: name of the audited procedure.*/ 
	public static AuditPropertyDescriptor UPDATE_PROCEDURE_NAME = 
		new AuditPropertyDescriptor(AuditGroups.UPDATE_PROCEDURE, "name", "Name of the audited procedure.", AuditSeverity.WARNING, true, true);
	/** Update/Procedure/Parameters: parameters passed to the procedure audited.*/ 
	public static AuditPropertyDescriptor UPDATE_PROCEDURE_PARAMETERS = 
		new AuditPropertyDescriptor(AuditGroups.UPDATE_PROCEDURE, "parameters", "Parameters passed to the audited procedure.", AuditSeverity.INFORMATION, true, true);
	/** Update/Procedure/Result: procedure execution results.*/ 
	public static AuditPropertyDescriptor UPDATE_PROCEDURE_RESULT = 
		new AuditPropertyDescriptor(AuditGroups.UPDATE_PROCEDURE, "result", "Procedure execution results.", AuditSeverity.INFORMATION, true, true);

	/**
	 * Registers the update procedure group, which mirrors the query function group: name at
	 * WARNING and parameters and result at INFORMATION, with the same three name strings.
	 */
	static
	{
		AuditPropertiesList.addRecord(UPDATE_PROCEDURE_NAME);
		AuditPropertiesList.addRecord(UPDATE_PROCEDURE_PARAMETERS);
		AuditPropertiesList.addRecord(UPDATE_PROCEDURE_RESULT);
	}

	/** Update/Relational: Data source name.*/
	public static AuditPropertyDescriptor UPDATE_RELATIONAL_SOURCE = 
		new AuditPropertyDescriptor(AuditGroups.UPDATE_RELATIONAL, "source", "Data source name.", AuditSeverity.INFORMATION, true, true);
	/** Update/Relational: Sql statement text.*/
	public static AuditPropertyDescriptor UPDATE_RELATIONAL_SQL = 
		new AuditPropertyDescriptor(AuditGroups.UPDATE_RELATIONAL, "sql", "SQL statement text.", AuditSeverity.INFORMATION, true, true);
	/** Update/Relational: Total time spent in execution of the wrapper.*/
	public static AuditPropertyDescriptor UPDATE_RELATIONAL_TIME = 
		new AuditPropertyDescriptor(AuditGroups.UPDATE_RELATIONAL, "time", "Time spent (ms).", AuditSeverity.INFORMATION, true, true);
	/** Update/Relational: termination exception if it occured.*/
	public static AuditPropertyDescriptor UPDATE_RELATIONAL_EXCEPTION = 
		new AuditPropertyDescriptor(AuditGroups.UPDATE_RELATIONAL, "exception", "Message of the exception, if one occurred.", AuditSeverity.FAILURE, true, true);
	/** Update/Relational: Rows modified (updated, inserted or deleted).*/
	public static AuditPropertyDescriptor UPDATE_RELATIONAL_ROWS = 
		new AuditPropertyDescriptor(AuditGroups.UPDATE_RELATIONAL, "rowsmodified", "Number of rows modified (updated, inserted or deleted).", AuditSeverity.INFORMATION, true, true);
	/** Update/Relational: Parameters.*/
	public static AuditPropertyDescriptor UPDATE_RELATIONAL_PARAMETERS = 
		new AuditPropertyDescriptor(AuditGroups.UPDATE_RELATIONAL, "parameters", "Parameters passed.", AuditSeverity.DEBUG, true, true);
	
	/**
	 * Registers the six update relational descriptors in their declaration order. That order
	 * differs from the query relational group, with time and exception before rows and parameters
	 * last. It has no substitution name or base SQL descriptors.
	 */
	static
	{
		AuditPropertiesList.addRecord(UPDATE_RELATIONAL_SOURCE);
		AuditPropertiesList.addRecord(UPDATE_RELATIONAL_SQL);
		AuditPropertiesList.addRecord(UPDATE_RELATIONAL_TIME);
		AuditPropertiesList.addRecord(UPDATE_RELATIONAL_EXCEPTION);
		// Rows uses the name string "rowsmodified", not "rows" as in the query relational and
		// procedure groups. Its description counts updated, inserted or deleted rows rather than
		// rows returned.
		AuditPropertiesList.addRecord(UPDATE_RELATIONAL_ROWS);
		// Parameters stay at DEBUG here too, as in every wrapper and update relational group. The
		// query function and update procedure groups are the exceptions, with their parameters at
		// INFORMATION.
		AuditPropertiesList.addRecord(UPDATE_RELATIONAL_PARAMETERS);
	}
}
