package bp.jdbc.framework.dao.wrapper;

import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.QueryCondition;
import bp.jdbc.framework.dao.SqlAndParameter;

import java.util.List;

/**
 * SQL比较器
 *
 */
public interface IComparator<R> {
    /**
     * 添加等于条件：eoField = value。
     *
     * @param eoField rap字段名
     * @param value   给定值
     * @return R
     */
    R eq(String eoField, Object value);

    /**
     * 添加不等于条件：eoField &lt;&gt; value。
     *
     * @param eoField rap字段
     * @param value   给定值
     * @return R
     */
    R notEq(String eoField, Object value);

    /**
     * 添加小于条件。
     *
     * @param eoField rap字段
     * @param value   给定值
     * @return R
     */
    R lt(String eoField, Object value);

    /**
     * 添加大于条件。
     *
     * @param eoField rap字段
     * @param value   给定值
     * @return R
     */
    R gt(String eoField, Object value);

    /**
     * 添加小于等于条件。
     *
     * @param eoField rap字段
     * @param value   给定值
     * @return R
     */
    R le(String eoField, Object value);

    /**
     * 添加大于等于条件。
     *
     * @param eoField rap字段
     * @param value   给定值
     * @return R
     */
    R ge(String eoField, Object value);

    /**
     * 设置between条件：eoField BETWEEN low AND high。
     *
     * @param eoField rap字段
     * @param low     范围下限值
     * @param high    范围上限值
     * @return R
     */
    R between(String eoField, Object low, Object high);

    /**
     * 设置not between查询条件：eoField NOT BETWEEN low AND high。
     *
     * @param eoField rap字段
     * @param low     范围下限值
     * @param high    范围上限值
     * @return R
     */
    R notBetween(String eoField, Object low, Object high);

    /**
     * 设置模糊匹配查询条件：eoField like %value%
     * @param eoField rap字段
     * @param value   模糊条件值
     * @return R
     */
    R like(String eoField, Object value);

    /**
     * 设置模糊匹配查询条件：eoField not like %value%
     * @param eoField rap字段
     * @param value   模糊条件值
     * @return R
     */
    R notLike(String eoField, Object value);


    /**
     * 设置左模糊匹配查询条件：eoField like %value。
     *
     * @param eoField rap字段
     * @param value   模糊条件值
     * @return R
     */
    R likeLeft(String eoField, Object value);

    /**
     * 设置右模糊匹配查询条件：eoField like value%。
     *
     * @param eoField rap字段
     * @param value   模糊条件值
     * @return R
     */
    R likeRight(String eoField, Object value);

    /**
     * 设置in条件：eoField IN (splice([0-n], value))。
     *
     * @param eoField rap字段
     * @param value   iterator
     * @return R
     */
    R in(String eoField, Object... value);

    /**
     * 设置in条件：eoField IN (splice([0-n], value))。
     *
     * @param eoField  rap字段
     * @param iterable Iterable
     * @return R
     */
    R in(String eoField, List iterable);

    /**
     * 设置not in条件：eoField NOT IN (splice([0-n], value))。
     *
     * @param eoField rap字段
     * @param value   iterator
     * @return R
     */
    R notIn(String eoField, Object... value);

    /**
     * 设置not in条件：eoField NOT IN (splice([0-n], value))。
     *
     * @param eoField  rap字段
     * @param iterable Iterable
     * @return R
     */
    R notIn(String eoField, List iterable);

    /**
     * 添加condition之间的and逻辑运算符。
     *
     * @return R
     */
    R and();

    /**
     * 添加condition之间的or逻辑运算符。
     *
     * @return R
     */
    R or();

    /**
     * 把另一个Comparator的条件作为当前IComparator的条件之一。比如：
     * and(条件1,条件2)
     * 即 and (and(条件1,条件2))
     * 即 and 包含条件AndConditionList(空)+另一个Comparator的条件列表
     * 其中另一个Comparator的条件列表为[条件1 and 条件2]。
     *
     * @param iComparator 另一个比较器
     * @return R
     */
    R and(IComparator iComparator);

    /**
     * 把另一个Comparator的条件作为当前IComparator的条件之一。比如：
     * or(条件1,条件2)
     * 即 or (or(条件1,条件2))
     * 即 or 包含条件OrConditionList(空)+另一个Comparator的条件列表
     * 其中另一个Comparator的条件列表为[条件1 or 条件2]。
     *
     * @param iComparator 另一个比较器
     * @return R
     */
    R or(IComparator iComparator);

    /**
     * 添加is null查询条件：eoField is null
     *
     * @param eoField rap字段
     * @return R
     */
    R isNull(String eoField);

    /**
     * 获取where部分的SQL语句结果。
     *
     * @param fieldConvertStrategy 字段名称转换策略，用于将eo字段名称转换为数据库字段名称
     * @return SqlAndParameter
     * @throws DaoException
     */
    SqlAndParameter buildSqlWhere(FieldConvertStrategy fieldConvertStrategy) throws DaoException;


    /**
     * @return 条件是否为空
     */
    default boolean isEmptyCondition() {
        // Both a null list and an empty list count as no condition. The wrappers then skip
        // buildSqlWhere(FieldConvertStrategy) entirely. For a HAVING comparator this means no
        // HAVING clause is written.
        return getConditions() == null || getConditions().isEmpty();
    }

    /**
     * @return 比较器中的条件列表
     */
    List<QueryCondition> getConditions();

    /**
     * 设置需要包装的条件列表。
     *
     * @param queryConditions 条件列表
     * @return R
     */
    R setConditions(List<QueryCondition> queryConditions);

}
