/*
 * Collects ascending and descending field lists and renders them as the body of an ORDER BY
 * clause. Entity field names are translated to column names through a FieldConvertStrategy unless
 * translation is turned off.
 */
package bp.jdbc.framework.dao;

import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;
import bp.pub.util.PubUtil;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * @ClassName: OrderClause
 * @Description: 封装sql的排序子句
 */
public class OrderClause implements Serializable {

    public OrderClause() {
    }

    /**
     * @param isTranslateField 是否将fields从字段集合类型转换成对应的表字段
     */
    public OrderClause(boolean isTranslateField) {
        this.isTranslateField = isTranslateField;
    }

    /**
     * Defaults to true, so the no-arg constructor translates fields whenever a strategy is
     * supplied.
     */
    private boolean isTranslateField = true;

    /**
     * Only two keys are ever used, asc and desc; calling orderByAsc again replaces the earlier asc
     * fields, and the order in which each key was first added decides which direction comes first.
     */
    private LinkedHashMap<String, String[]> orderByFieldsMap = new LinkedHashMap<>();

    /**
     * 按指定字段升序排序
     *
     * @param eoFields
     * @return
     */
    public OrderClause orderByAsc(String... eoFields) {
        orderByFieldsMap.put("asc", eoFields);
        return this;
    }

    /**
     * 按指定字段降序排序
     *
     * @param eoFields
     * @return
     */
    public OrderClause orderByDesc(String... eoFields) {
        orderByFieldsMap.put("desc", eoFields);
        return this;
    }

    /**
     * 生成order by 的sql语句
     *
     * @param fieldConvertStrategy
     * @return
     */
    public String buildOrderBy(FieldConvertStrategy fieldConvertStrategy) {
        StringBuilder orderBy = new StringBuilder();
        // Example without translation: orderByDesc("a","b").orderByAsc("c") yields a,b desc,c asc;
        // an empty map yields an empty string.
        orderByFieldsMap.forEach((k, fields) -> {
            if (orderBy.length() > 0) {
                orderBy.append(",");
            }
            String[] newFields = new String[fields.length];
            // A null strategy falls back to the raw names, the same as isTranslateField false.
            if (isTranslateField && fieldConvertStrategy != null) {
                for (int i = 0; i < fields.length; i++) {
                    newFields[i] = fieldConvertStrategy.convertToTableField(fields[i]);
                }
            } else {
                newFields = fields;
            }
            orderBy.append(PubUtil.join(newFields, ",")).append(" ").append(k);
        });
        return orderBy.toString();
    }

    @Override public String toString() {
        return "OrderClause{" + "orderByFieldsMap=" + orderByFieldsMap + '}';
    }
}
