/*
 * Unchecked exception whose message names both the missing data source and its store.
 */
package bp.jdbc.framework;

public class DataSourceNotFoundException extends RuntimeException {

    public DataSourceNotFoundException(String dataSourceName, String storeName) {
        super("[DS: "+dataSourceName+", DS-STORE: "+storeName+"] was not found.");
    }
}
