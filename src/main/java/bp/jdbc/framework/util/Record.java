package bp.jdbc.framework.util;

import java.util.LinkedHashMap;

/**
 * 查询记录：列名(或转换后的属性名)与值的映射，按查询列的顺序存放。
 * <p>
 * put keeps the key as given. get, getString and containsKey find a String key ignoring case,
 * because drivers report column labels in their own case (Oracle gives FIELD for field). An exact
 * match wins; otherwise the first stored key equal ignoring case is used.
 */
public class Record<K, V> extends LinkedHashMap<K, V> {

    @Override
    public V get(Object key) {
        return super.get(findKey(key));
    }

    @Override
    public boolean containsKey(Object key) {
        return super.containsKey(findKey(key));
    }

    /**
     * 获取字符串值，值为null时返回null
     */
    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    /**
     * The stored key to look up: the key itself when present or not a String, else the first
     * stored String key equal to it ignoring case.
     */
    private Object findKey(Object key) {
        if (key instanceof String && !super.containsKey(key)) {
            for (K storedKey : keySet()) {
                if (storedKey instanceof String && ((String) storedKey).equalsIgnoreCase((String) key)) {
                    return storedKey;
                }
            }
        }
        return key;
    }
}
