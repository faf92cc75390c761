package bp.jdbc.framework.annotation.eo.strategy;

/** 表字段名转实体类属性名策略 */
public interface BeanFieldConvertStrategy {

    /**
     * 字段名转属性名
     * @param tableFieldName 表字段名
     * @return 属性名
     */
    String convertToBeanField(String tableFieldName);
}
