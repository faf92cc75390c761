/*
 * Turns a java.sql.Types code into the name of its constant, for example Types.VARCHAR into
 * "VARCHAR". The table is filled once in the static initializer and is only read afterwards, by
 * getTypeName.
 */
package bp.jdbc.framework.util;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * SQL类型转换
 */
public class SqlTypeUtil {
    /**
     * Keyed by the Types constant values and never written after class initialization.
     */
    private static final Map<Integer, String> TYPE_MAP = new HashMap<>();

    static {
        // Each entry uses the constant's own name as its value, so supporting another type means
        // adding one put with the matching name.
        TYPE_MAP.put(Types.ARRAY, "ARRAY");
        TYPE_MAP.put(Types.BIGINT, "BIGINT");
        TYPE_MAP.put(Types.BINARY, "BINARY");
        TYPE_MAP.put(Types.BIT, "BIT");
        TYPE_MAP.put(Types.BLOB, "BLOB");
        TYPE_MAP.put(Types.BOOLEAN, "BOOLEAN");
        TYPE_MAP.put(Types.CHAR, "CHAR");
        TYPE_MAP.put(Types.CLOB, "CLOB");
        TYPE_MAP.put(Types.DATALINK, "DATALINK");
        TYPE_MAP.put(Types.DATE, "DATE");
        TYPE_MAP.put(Types.DECIMAL, "DECIMAL");
        TYPE_MAP.put(Types.DISTINCT, "DISTINCT");
        TYPE_MAP.put(Types.DOUBLE, "DOUBLE");
        TYPE_MAP.put(Types.FLOAT, "FLOAT");
        TYPE_MAP.put(Types.INTEGER, "INTEGER");
        TYPE_MAP.put(Types.JAVA_OBJECT, "JAVA_OBJECT");
        TYPE_MAP.put(Types.LONGNVARCHAR, "LONGNVARCHAR");
        TYPE_MAP.put(Types.LONGVARBINARY, "LONGVARBINARY");
        TYPE_MAP.put(Types.LONGVARCHAR, "LONGVARCHAR");
        TYPE_MAP.put(Types.NCHAR, "NCHAR");
        TYPE_MAP.put(Types.NCLOB, "NCLOB");
        TYPE_MAP.put(Types.NULL, "NULL");
        TYPE_MAP.put(Types.NUMERIC, "NUMERIC");
        TYPE_MAP.put(Types.NVARCHAR, "NVARCHAR");
        TYPE_MAP.put(Types.OTHER, "OTHER");
        TYPE_MAP.put(Types.REAL, "REAL");
        TYPE_MAP.put(Types.REF, "REF");
        TYPE_MAP.put(Types.REF_CURSOR, "REF_CURSOR");
        TYPE_MAP.put(Types.SMALLINT, "SMALLINT");
        TYPE_MAP.put(Types.SQLXML, "SQLXML");
        TYPE_MAP.put(Types.STRUCT, "STRUCT");
        TYPE_MAP.put(Types.TIME, "TIME");
        TYPE_MAP.put(Types.TIME_WITH_TIMEZONE, "TIME_WITH_TIMEZONE");
        TYPE_MAP.put(Types.TIMESTAMP, "TIMESTAMP");
        TYPE_MAP.put(Types.TIMESTAMP_WITH_TIMEZONE, "TIMESTAMP_WITH_TIMEZONE");
        TYPE_MAP.put(Types.TINYINT, "TINYINT");
        TYPE_MAP.put(Types.VARBINARY, "VARBINARY");
        TYPE_MAP.put(Types.VARCHAR, "VARCHAR");
    }

    /**
     * Any code without an entry, such as a driver-specific type, yields "UNKNOWN" rather than
     * null, so callers need no null check.
     */
    public static String getTypeName(int type) {
        return TYPE_MAP.getOrDefault(type, "UNKNOWN");
    }
}
