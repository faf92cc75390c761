/*
 * Base for fluent query wrappers that build WHERE conditions. Every condition method forwards to
 * one private Comparator and returns the wrapper typed as its own subclass, so chained calls keep
 * the subclass's methods. The conditions live only in that Comparator: getConditions,
 * setConditions and buildSqlWhere read or replace them there. The and/or overloads that take an
 * IComparator merge its conditions in as a bracketed group.
 */
package bp.jdbc.framework.dao.wrapper;

import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.QueryCondition;
import bp.jdbc.framework.dao.SqlAndParameter;
import bp.jdbc.framework.entityobject.BaseEO;

import java.util.List;

/**
 * 条件包装器
 * @param <T>  泛型实体类
 * @param <This>  泛型子类
 */
public abstract class AbstractConditionWrapper<T extends BaseEO, This extends AbstractConditionWrapper<T, This>> extends AbstractWrapper<T, This>
        implements IComparator<This> {

    /**
     * This is an unchecked cast that only holds when each subclass names itself as This, as in X
     * extends AbstractConditionWrapper<E, X>. Otherwise a ClassCastException appears where a
     * caller uses a returned value.
     */
    protected final This typedThis = (This) this;

    /**
     * 字段条件比较器
     */
    private final IComparator whereComparator = new Comparator();

    @Override
    public List<QueryCondition> getConditions() {
        // Returns the comparator's live list, so edits made by the caller show up in later SQL
        // builds.
        return whereComparator.getConditions();
    }

    @Override
    public This setConditions(List<QueryCondition> conditions) {
        // The list is adopted by reference, so later condition calls append to the caller's own
        // list. With a null list, condition calls fail on add, while buildSqlWhere returns null.
        whereComparator.setConditions(conditions);
        return typedThis;
    }

    @Override
    public This eq(String attributeName, Object attributeValue) {
        // Example: eq("name", "a").gt("age", 3) stores two conditions in call order. They hold
        // attribute names, not columns; translation happens only in buildSqlWhere.
        whereComparator.eq(attributeName, attributeValue);
        return typedThis;
    }

    @Override
    public This notEq(String attributeName, Object attributeValue) {
        whereComparator.notEq(attributeName, attributeValue);
        return typedThis;
    }

    @Override
    public This lt(String attributeName, Object attributeValue) {
        whereComparator.lt(attributeName, attributeValue);
        return typedThis;
    }

    @Override
    public This gt(String attributeName, Object attributeValue) {
        whereComparator.gt(attributeName, attributeValue);
        return typedThis;
    }

    @Override
    public This le(String attributeName, Object attributeValue) {
        whereComparator.le(attributeName, attributeValue);
        return typedThis;
    }

    @Override
    public This ge(String attributeName, Object attributeValue) {
        whereComparator.ge(attributeName, attributeValue);
        return typedThis;
    }

    @Override
    public This between(String attributeName, Object attributeValue1, Object attributeValue2) {
        // Both bounds are stored together as one two-element array, which becomes the condition's
        // value.
        whereComparator.between(attributeName, attributeValue1, attributeValue2);
        return typedThis;
    }

    @Override
    public This notBetween(String attributeName, Object attributeValue1, Object attributeValue2) {
        whereComparator.notBetween(attributeName, attributeValue1, attributeValue2);
        return typedThis;
    }

    @Override
    public This like(String attributeName, Object attributeValue) {
        whereComparator.like(attributeName, attributeValue);
        return typedThis;
    }

    @Override
    public This notLike(String attributeName, Object attributeValue) {
        whereComparator.notLike(attributeName, attributeValue);
        return typedThis;
    }

    @Override
    public This likeLeft(String attributeName, Object attributeValue) {
        whereComparator.likeLeft(attributeName, attributeValue);
        return typedThis;
    }

    @Override
    public This likeRight(String attributeName, Object attributeValue) {
        whereComparator.likeRight(attributeName, attributeValue);
        return typedThis;
    }

    @Override
    public This in(String attributeName, Object... attributeValues) {
        // Calling with no values stores an empty array as the condition's value.
        whereComparator.in(attributeName, attributeValues);
        return typedThis;
    }

    @Override
    public This in(String attributeName, List attributeValues) {
        // The comparator converts the list to an array, so a null list throws NullPointerException
        // there.
        whereComparator.in(attributeName, attributeValues);
        return typedThis;
    }

    @Override
    public This notIn(String attributeName, Object... attributeValues) {
        whereComparator.notIn(attributeName, attributeValues);
        return typedThis;
    }

    @Override
    public This notIn(String attributeName, List attributeValues) {
        whereComparator.notIn(attributeName, attributeValues);
        return typedThis;
    }

    @Override
    public This isNull(String attributeName) {
        whereComparator.isNull(attributeName);
        return typedThis;
    }

    @Override
    public This and() {
        // This only sets a pending connector. It attaches to the next condition added, not to the
        // one before it.
        whereComparator.and();
        return typedThis;
    }

    @Override
    public This or() {
        whereComparator.or();
        return typedThis;
    }

    @Override
    public This and(IComparator whereComparator) {
        // The explicit this. is needed because the parameter shadows the field. The argument's own
        // conditions are bracketed in place and then appended here.
        this.whereComparator.and(whereComparator);
        return typedThis;
    }

    @Override
    public This or(IComparator whereComparator) {
        this.whereComparator.or(whereComparator);
        return typedThis;
    }

    @Override
    public SqlAndParameter buildSqlWhere(FieldConvertStrategy fieldConvertStrategy) throws DaoException {
        // If nothing was added, callers receive null rather than an empty clause.
        return whereComparator.buildSqlWhere(fieldConvertStrategy);
    }
}
