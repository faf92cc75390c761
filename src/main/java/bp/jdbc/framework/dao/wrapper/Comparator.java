/*
 * Collects WHERE conditions as an ordered list of QueryCondition objects and turns them into SQL
 * with parameters. Each comparison method appends one condition with an operator token such as
 * "=", "between" or "not_in". and() and or() only store a pending connector, which
 * newQueryCondition attaches to the next condition and then clears. buildSqlWhere translates field
 * names on a deep copy, leaving the stored conditions unchanged.
 */
package bp.jdbc.framework.dao.wrapper;

import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.QueryCondition;
import bp.jdbc.framework.dao.SqlAndParameter;
import bp.jdbc.framework.util.SQLUtil;
import bp.pub.util.PubUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Comparator
        implements IComparator<Comparator>, Serializable
{

    public Comparator(){
        // The no-arg form translates attribute names to table columns by default.
        isTranslateField = true;
    }

    /**
     * Pass false when names are already table columns, so buildSqlWhere uses them as given.
     */
    public Comparator(boolean isTranslateField){
        this.isTranslateField = isTranslateField;
    }

    /**
     * 是否翻译字段为真实表字段名称
     */
    private boolean isTranslateField;
    /**
     * 条件集合
     */
    private List<QueryCondition> conditions = new ArrayList<>();

    /**
     * 临时后继And/Or标记
     */
    private String tempAndOr = null;

    /**
     * 是否为空的条件
     * @return
     */
    @Override
    public boolean isEmptyCondition(){
        // A null list also counts as empty, which setConditions(null) can produce.
        return conditions == null || conditions.isEmpty();
    }

    /**
     * 创建一个QueryCondition
     * @return
     */
    private QueryCondition newQueryCondition(){
        QueryCondition queryCondition = new QueryCondition();
        // Clearing the pending connector keeps it from leaking into later conditions. For example,
        // and().eq(a).eq(b) marks only the first condition with "and"; the second keeps
        // QueryCondition's default.
        if(tempAndOr != null){
            queryCondition.setAndOr(tempAndOr);
            tempAndOr = null;
        }
        return queryCondition;
    }

    @Override
    public List<QueryCondition> getConditions() {
        return this.conditions;
    }

    @Override
    public Comparator setConditions(List<QueryCondition> conditions) {
        // The list itself is stored, not a copy, so later condition methods append to the caller's
        // list.
        this.conditions = conditions;
        return this;
    }

    @Override
    public Comparator eq(String attributeName, Object attributeValue) {
        this.conditions.add(newQueryCondition().set(attributeName, "=", attributeValue));
        return this;
    }

    @Override
    public Comparator notEq(String attributeName, Object attributeValue) {
        this.conditions.add(newQueryCondition().set(attributeName, "<>", attributeValue));
        return this;
    }

    @Override
    public Comparator lt(String attributeName, Object attributeValue) {
        this.conditions.add(newQueryCondition().set(attributeName, "<", attributeValue));
        return this;
    }

    @Override
    public Comparator gt(String attributeName, Object attributeValue) {
        this.conditions.add(newQueryCondition().set(attributeName, ">", attributeValue));
        return this;
    }

    @Override
    public Comparator le(String attributeName, Object attributeValue) {
        this.conditions.add(newQueryCondition().set(attributeName, "<=", attributeValue));
        return this;
    }

    @Override
    public Comparator ge(String attributeName, Object attributeValue) {
        this.conditions.add(newQueryCondition().set(attributeName, ">=", attributeValue));
        return this;
    }

    @Override
    public Comparator between(String attributeName, Object attributeValue1, Object attributeValue2) {
        // Example: between("age", 18, 30) stores the value as the array {18, 30}.
        this.conditions.add(newQueryCondition().set(attributeName, "between", new Object[]{attributeValue1, attributeValue2}));
        return this;
    }

    @Override
    public Comparator notBetween(String attributeName, Object attributeValue1, Object attributeValue2) {
        this.conditions.add(newQueryCondition().set(attributeName, "not_between", new Object[]{attributeValue1, attributeValue2}));
        return this;
    }

    @Override
    public Comparator like(String attributeName, Object attributeValue) {
        this.conditions.add(newQueryCondition().set(attributeName, "like", attributeValue));
        return this;
    }

    @Override
    public Comparator notLike(String attributeName, Object attributeValue) {
        this.conditions.add(newQueryCondition().set(attributeName, "not_like", attributeValue));
        return this;
    }

    @Override
    public Comparator likeLeft(String attributeName, Object attributeValue) {
        this.conditions.add(newQueryCondition().set(attributeName, "like_left", attributeValue));
        return this;
    }

    @Override
    public Comparator likeRight(String attributeName, Object attributeValue) {
        this.conditions.add(newQueryCondition().set(attributeName, "like_right", attributeValue));
        return this;
    }

    @Override
    public Comparator in(String attributeName, Object... attributeValues) {
        // An empty varargs call stores an empty array as the value.
        this.conditions.add(newQueryCondition().set(attributeName, "in", attributeValues));
        return this;
    }

    @Override
    public Comparator in(String attributeName, List attributeValues) {
        // Converting the list makes both forms store an Object array. A null list throws
        // NullPointerException here.
        return in(attributeName, attributeValues.toArray(new Object[]{}));
    }

    @Override
    public Comparator notIn(String attributeName, Object... attributeValues) {
        this.conditions.add(newQueryCondition().set(attributeName, "not_in", attributeValues));
        return this;
    }

    @Override
    public Comparator notIn(String attributeName, List attributeValues) {
        return notIn(attributeName, attributeValues.toArray(new Object[]{}));
    }

    @Override
    public Comparator and() {
        // A second and() or or() before any condition overwrites the first; only the last call
        // takes effect.
        tempAndOr = "and";
        return this;
    }

    @Override
    public Comparator or() {
        tempAndOr = "or";
        return this;
    }

    @Override
    public Comparator isNull(String attributeName) {
        // is_null carries a null value, so the operator alone decides the SQL.
        this.conditions.add(newQueryCondition().set(attributeName, "is_null", null));
        return this;
    }

    /**
     * Marks the nested comparator's first condition with "and" and a left bracket, and its last
     * condition with a right bracket, then appends them all. A single-condition group gets both
     * brackets on one condition. An empty nested comparator throws IndexOutOfBoundsException.
     */
    @Override
    public Comparator and(IComparator comparator) {
        ((QueryCondition)comparator.getConditions().get(0)).and().leftBracket();
        ((QueryCondition)comparator.getConditions().get(comparator.getConditions().size()-1)).rightBracket();
        // The nested comparator's own objects are added, not copies, so it and this comparator now
        // share them.
        this.conditions.addAll(comparator.getConditions());
        return this;
    }

    /**
     * Same as and(IComparator) but joins the group with "or"; the nested comparator's conditions
     * are also changed in place.
     */
    @Override
    public Comparator or(IComparator comparator) {
        ((QueryCondition)comparator.getConditions().get(0)).or().leftBracket();
        ((QueryCondition)comparator.getConditions().get(comparator.getConditions().size()-1)).rightBracket();
        this.conditions.addAll(comparator.getConditions());
        return this;
    }

    @Override
    public SqlAndParameter buildSqlWhere(FieldConvertStrategy fieldConvertStrategy) throws  DaoException{
            // With no conditions nothing is built and null is returned.
            if (conditions != null && !conditions.isEmpty()){
                try {
                    // Translating on a deep copy leaves the stored attribute names intact, so the
                    // same comparator can be built again, even with another strategy.
                    List<QueryCondition> queryConditions = (List) PubUtil.deepCopy(conditions);
                    for (QueryCondition condition : queryConditions){
                        // Translation is skipped when it is disabled, when no strategy is given,
                        // or when the condition has an empty field name.
                        if(isTranslateField && fieldConvertStrategy != null && PubUtil.isNotEmpty(condition.getFieldName())){
                            condition.setFieldName(fieldConvertStrategy.convertToTableField(condition.getFieldName()));
                        }
                    }
                    return SQLUtil.getSQLWhereByQueryConditions(queryConditions);
                } catch (Exception e) {
                    // Any failure, whether in copying, translation or SQL assembly, is wrapped as
                    // DaoException.
                    throw new DaoException("构建SqlWhere语句失败：",e);
                }
            }
        return null;
    }

    @Override
    public String toString() {
        // Shows the untranslated conditions and any connector still pending.
        return "Comparator{" +
                "conditions=" + conditions +
                ", tempAndOr='" + tempAndOr + '\'' +
                '}';
    }
}
