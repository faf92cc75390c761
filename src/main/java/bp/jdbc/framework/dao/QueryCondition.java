package bp.jdbc.framework.dao;

import java.io.Serializable;

/**
 * 查询条件<p>
 *
 *
 */
public class QueryCondition implements Serializable {

    /**
     * 条件左括号<p>
     */
    private String leftBracket;
    /**
     * 条件右括号<p>
     */
    private String rightBracket;
    /**
     * 连接条件(and/or)<p>
     */
    private String andOr = "and";
    /**
     * 查询条件的EO字段名<p>
     */
    private String fieldName;
    /**
     * 查询条件的比较运算符<p>
     */
    private String operator;
    /**
     * 查询条件的比较值<p>
     */
    private Object value;

    // ~~~~ 比较运算符定义，如果还有其他的比较运算需要扩充在此添加常量
    /**
     * 等于运算符
     */
    public static final String OPERATOR_EQ = "=";
    /**
     * 不等于运算符
     */
    public static final String OPERATOR_NOT_EQ = "<>";
    /**
     * 大于运算符
     */
    public static final String OPERATOR_GT = ">";
    /**
     * 大于等于运算符
     */
    public static final String OPERATOR_GT_EQ = ">=";
    /**
     * 小于运算符
     */
    public static final String OPERATOR_LT = "<";
    /**
     * 小于等于运算符
     */
    public static final String OPERATOR_LT_EQ = "<=";
    /**
     * 两值之间运算符
     */
    public static final String OPERATOR_BETWEEN = "between";
    /**
     * 两值之间非运算符
     */
    public static final String OPERATOR_NOT_BETWEEN = "not_between";
    /**
     * 模糊查询运算符
     */
    public static final String OPERATOR_LIKE = "like";
    /**
     * 模糊查询非运算符
     */
    public static final String OPERATOR_NOT_LIKE = "not_like";
    /**
     * 左模糊查询运算符
     */
    public static final String OPERATOR_LIKE_LEFT = "like_left";
    /**
     * 右模糊查询运算符
     */
    public static final String OPERATOR_LIKE_RIGHT = "like_right";
    /**
     * 区间查询运算符
     */
    public static final String OPERATOR_IN = "in";
    /**
     * 区间查询非运算符
     */
    public static final String OPERATOR_NOT_IN = "not_in";
    /**
     * 是否为空查询运算符
     */
    public static final String OPERATOR_IS_NULL = "is_null";

    /**
     * 获得条件左侧括号<p>
     *
     * @return the leftBracket
     */
    public String getLeftBracket() {
        return leftBracket;
    }

    /**
     * 设置条件左侧括号<p>
     *
     * @param leftBracket the leftBracket to set left parenthesis
     * @return
     */
    public QueryCondition setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
        return this;
    }

    /**
     * 获得条件右侧括号<p>
     *
     * @return the rightBracket
     */
    public String getRightBracket() {
        return rightBracket;
    }

    /**
     * 设置条件右侧括号<p>
     *
     * @param rightBracket the rightBracket to set right parenthesis
     * @return
     */
    public QueryCondition setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
        return this;
    }

    /**
     * 获得and或者or条件类型<p>
     *
     * @return the andOr
     */
    public String getAndOr() {
        // Defaults to "and" for a new instance.
        return andOr;
    }

    /**
     * 设置and或者or条件类型<p>
     *
     * @param andOr the andOr to set logical conditional expression<p>
     * @return
     */
    public QueryCondition setAndOr(String andOr) {
        this.andOr = andOr;
        return this;
    }

    /**
     * 获得条件字段名<p>
     *
     * @return the fieldName
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * 设置条件字段名<p>
     *
     * @param fieldName the fieldName to set field Name<p>
     * @return
     */
    public QueryCondition setFieldName(String fieldName) {
        this.fieldName = fieldName;
        return this;
    }

    /**
     * 获取运算符<p>
     *
     * @return the operator
     */
    public String getOperator() {
        return operator;
    }

    /**
     * 设置运算符<p>
     *
     * @param operator the operator to set<p>
     * 文档可见本类定义的常量(<tt>QueryCondition.OPERATOR_EQ</tt>)<p>
     * @return
     */
    public QueryCondition setOperator(String operator) {
        // The operator is stored unchecked. Any string is accepted, not only the constants of this
        // class.
        this.operator = operator;
        return this;
    }

    /**
     * 获取筛选值<p>
     *
     * @return the value
     */
    public Object getValue() {
        return value;
    }

    /**
     * 设置筛选值<p>
     *
     * @param value the value to set<p>
     * @return
     */
    public QueryCondition setValue(Object value) {
        this.value = value;
        return this;
    }

    /**
     * The brackets are separate fields and can be set independently. Once set, only setLeftBracket
     * or setRightBracket can change them again.
     */
    public QueryCondition leftBracket() {
        return this.setLeftBracket("(");
    }

    public QueryCondition rightBracket() {
        return this.setRightBracket(")");
    }

    /**
     * Only the connector changes. Field, operator, value and brackets are kept.
     */
    public QueryCondition and() {
        return this.setAndOr("and");
    }

    public QueryCondition or() {
        return this.setAndOr("or");
    }

    /**
     * 直接设置查询过滤条件，支持以下比较运算符：
     * <pre>
     *     ={@link QueryCondition#OPERATOR_EQ};
     *     <>={@link QueryCondition#OPERATOR_NOT_EQ};
     *     >={@link QueryCondition#OPERATOR_GT};
     *     >={@link QueryCondition#OPERATOR_GT_EQ};
     *     <={@link QueryCondition#OPERATOR_LT};
     *     <={@link QueryCondition#OPERATOR_LT_EQ};
     *     between={@link QueryCondition#OPERATOR_BETWEEN};
     *     not_between={@link QueryCondition#OPERATOR_NOT_BETWEEN};
     *     like={@link QueryCondition#OPERATOR_LIKE};
     *     not_like={@link QueryCondition#OPERATOR_NOT_LIKE};
     *     like_left={@link QueryCondition#OPERATOR_LIKE_LEFT};
     *     like_right={@link QueryCondition#OPERATOR_LIKE_RIGHT};
     *     in={@link QueryCondition#OPERATOR_IN};
     *     not_in={@link QueryCondition#OPERATOR_NOT_IN};
     *     is_null={@link QueryCondition#OPERATOR_IS_NULL};
     * </pre>
     *
     * @param fieldName 查询字段(非表字段)
     * @param operator  比较运算符(支持本类常量)
     * @param value     比较值
     * @return QueryCondition
     */
    public QueryCondition set(String fieldName, String operator, Object value) {
        // andOr is left unchanged, so it stays "and" unless or() was called earlier on this
        // instance.
        this.setFieldName(fieldName).setOperator(operator).setValue(value);
        return this;
    }

    /**
     * and查询，支持以下比较运算符：
     * <pre>
     *     ={@link QueryCondition#OPERATOR_EQ};
     *     <>={@link QueryCondition#OPERATOR_NOT_EQ};
     *     >={@link QueryCondition#OPERATOR_GT};
     *     >={@link QueryCondition#OPERATOR_GT_EQ};
     *     <={@link QueryCondition#OPERATOR_LT};
     *     <={@link QueryCondition#OPERATOR_LT_EQ};
     *     between={@link QueryCondition#OPERATOR_BETWEEN};
     *     not_between={@link QueryCondition#OPERATOR_NOT_BETWEEN};
     *     like={@link QueryCondition#OPERATOR_LIKE};
     *     not_like={@link QueryCondition#OPERATOR_NOT_LIKE};
     *     like_left={@link QueryCondition#OPERATOR_LIKE_LEFT};
     *     like_right={@link QueryCondition#OPERATOR_LIKE_RIGHT};
     *     in={@link QueryCondition#OPERATOR_IN};
     *     not_in={@link QueryCondition#OPERATOR_NOT_IN};
     *     is_null={@link QueryCondition#OPERATOR_IS_NULL};
     * </pre>
     *
     * @param fieldName 查询字段(非表字段)
     * @param operator  比较运算符(支持本类常量)
     * @param value     比较值
     * @return QueryCondition
     */
    public QueryCondition and(String fieldName, String operator, Object value) {
        // An instance holds one condition, and this overwrites its field, operator and value in
        // place. Chaining two and(...) calls therefore keeps only the last, and brackets set
        // earlier stay.
        this.and().setFieldName(fieldName).setOperator(operator).setValue(value);
        return this;
    }

    /**
     * or查询，支持以下比较运算符：
     * <pre>
     *     ={@link QueryCondition#OPERATOR_EQ};
     *     <>={@link QueryCondition#OPERATOR_NOT_EQ};
     *     >={@link QueryCondition#OPERATOR_GT};
     *     >={@link QueryCondition#OPERATOR_GT_EQ};
     *     <={@link QueryCondition#OPERATOR_LT};
     *     <={@link QueryCondition#OPERATOR_LT_EQ};
     *     between={@link QueryCondition#OPERATOR_BETWEEN};
     *     not_between={@link QueryCondition#OPERATOR_NOT_BETWEEN};
     *     like={@link QueryCondition#OPERATOR_LIKE};
     *     not_like={@link QueryCondition#OPERATOR_NOT_LIKE};
     *     like_left={@link QueryCondition#OPERATOR_LIKE_LEFT};
     *     like_right={@link QueryCondition#OPERATOR_LIKE_RIGHT};
     *     in={@link QueryCondition#OPERATOR_IN};
     *     not_in={@link QueryCondition#OPERATOR_NOT_IN};
     *     is_null={@link QueryCondition#OPERATOR_IS_NULL};
     * </pre>
     *
     * @param fieldName 查询字段(非表字段)
     * @param operator  比较运算符(支持本类常量)
     * @param value     比较值
     * @return QueryCondition
     */
    public QueryCondition or(String fieldName, String operator, Object value) {
        // Same overwrite rule as and(field, operator, value), with the connector set to or.
        this.or().setFieldName(fieldName).setOperator(operator).setValue(value);
        return this;
    }

    /**
     * and查询condition<p>
     *
     * @param queryCondition
     * @return
     */
    public QueryCondition and(QueryCondition queryCondition) {
        // Only the argument's field, operator and value are copied, and its connector and brackets
        // are ignored. This instance is then wrapped in its own pair of brackets, so the group
        // covers this single condition.
        this.and().leftBracket().setFieldName(queryCondition.fieldName).setOperator(queryCondition.operator)
                .setValue(queryCondition.value).rightBracket();
        return this;
    }

    /**
     * or查询condition
     *
     * @param queryCondition
     * @return
     */
    public QueryCondition or(QueryCondition queryCondition) {
        // Same as and(QueryCondition), but with or as the connector.
        this.or().leftBracket().setFieldName(queryCondition.fieldName).setOperator(queryCondition.operator)
                .setValue(queryCondition.value).rightBracket();
        return this;
    }

    @Override
    public String toString() {
        return "QueryCondition{" + "leftBracket='" + leftBracket + '\'' + ", rightBracket='" + rightBracket + '\'' +
                ", andOr='" + andOr + '\'' + ", fieldName='" + fieldName + '\'' + ", operator='" + operator + '\'' +
                ", value=" + value + '}';
    }
}
