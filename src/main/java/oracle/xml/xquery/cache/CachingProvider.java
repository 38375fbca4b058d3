package oracle.xml.xquery.cache;

// supplies the data caching provider
public interface CachingProvider {
	/**
	 * Entry point that hands out the data CacheProvider.
	 */
	public CacheProvider getDataCachingProvider();
}
