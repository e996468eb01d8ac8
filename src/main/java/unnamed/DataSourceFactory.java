/*
 * Declares the one factory method through which callers obtain DataReaders.
 */
package unnamed;

/** Makes DataReaders. */
public interface DataSourceFactory {
    DataReader createDataSource();
}
