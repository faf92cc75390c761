package bp.jdbc.framework.x;

import bp.jdbc.framework.annotation.eo.strategy.BeanFieldConvertStrategy;
import bp.jdbc.framework.processor.AbstractResultSetProcessor;
import bp.jdbc.framework.util.Record;

import java.util.List;
import java.util.Map;

/**
 * Ways to read one query's result. In Querier each call runs the query again and hands the
 * ResultSet to a processor, so reading twice means two database round trips. The caller chooses
 * the generic T of toList, toArray and toFirst, and nothing checks it; a mismatch shows up as
 * ClassCastException where the value is used. The bean-based methods need a bean class set
 * beforehand. count() runs its own COUNT query; it does not count rows already read.
 */
public interface IResultProcessor {

    /**
     * 自定义的结果处理器
     *
     * @param resultSetProcessor resultSetProcessor
     * @param <T>                任意类型
     * @return 返回ResultSetProcessor的返回结果
     * @throws QuerierException b
     */
    <T> T process(AbstractResultSetProcessor resultSetProcessor) throws QuerierException;

    /**
     * 返回查询结果集（ResultSet）的结果数量
     *
     * @return int
     * @throws QuerierException s
     */
    int count() throws QuerierException;

    /**
     * 返回查询结果集（ResultSet）的结果List
     *
     * @param <T> bean class
     * @return 查询结果List
     * @throws QuerierException s
     */
    <T> List<T> toList() throws QuerierException;

    /**
     * 返回查询结果集（ResultSet）的结果数组
     *
     * @param <T> bean class
     * @return 查询结果数组
     * @throws QuerierException s
     */
    <T> T[] toArray() throws QuerierException;

    /**
     * 返回查询结果集（ResultSet）的第一个结果
     *
     * @param <T> bean class
     * @return bean class
     * @throws QuerierException s
     */
    <T> T toFirst() throws QuerierException;

    /**
     * 返回查询结果集（ResultSet）的结果，List的每个元素为 Record
     *
     * @param fieldConvertStrategy 字段名转换策略
     * @return List of Record
     * @throws QuerierException s
     */
    List<Record> toRecordList(BeanFieldConvertStrategy fieldConvertStrategy) throws QuerierException;

    /**
     * 返回查询结果集（ResultSet）的第一个结果
     *
     * @param fieldConvertStrategy bean字段名转换策略
     * @return Record
     * @throws QuerierException s
     */
    Record toRecord(BeanFieldConvertStrategy fieldConvertStrategy) throws QuerierException;

    /**
     * 返回查询结果集（ResultSet）的结果，List的每个元素为 Record
     *
     * @param fieldConvertStrategy 字段名转换策略
     * @return List of Record
     * @throws QuerierException s
     */
    List<Record> toRecordList(BeanFieldConvertStrategy fieldConvertStrategy,Class recordClass) throws QuerierException;

    /**
     * 返回查询结果集（ResultSet）的第一个结果
     *
     * @param fieldConvertStrategy bean字段名转换策略
     * @param recordClass          recordClass
     * @return Record
     * @throws QuerierException s
     */
    Record toRecord(BeanFieldConvertStrategy fieldConvertStrategy, Class recordClass) throws QuerierException;

    /**
     * 返回查询结果集（ResultSet）的结果的Map
     *
     * @param keyField   值作为Map Key的字段
     * @param valueField 值作为Map value的字段
     * @return Map
     * @throws QuerierException s
     */
    Map toMap(String keyField, String valueField) throws QuerierException;

    /**
     * 返回查询结果集（ResultSet）的结果的Map
     *
     * @param keyField 值作为Map Key的字段
     * @param fields   多个字段
     * @return Map
     * @throws QuerierException s
     */
    Map toMap(String keyField, String[] fields) throws QuerierException;

    /**
     * 返回查询结果集（ResultSet）的结果的Map
     *
     * @param keyField 值作为Map Key的字段，该字段作为map key
     * @param fieldConvertStrategy 字段名转换策略
     * @return Map
     * @throws QuerierException s
     */
    Map toRecordMap(String keyField, BeanFieldConvertStrategy fieldConvertStrategy) throws QuerierException;

    /**
     * 判断结果集是否有数据
     *
     * @return Boolean boolean
     * @throws QuerierException s
     */
    boolean hasData() throws QuerierException;
}
