/*
 * Id strategy for keys the database fills from a sequence. It generates nothing, reporting a null
 * id and Java type and a length of 0.
 */
package bp.jdbc.framework.annotation.eo.strategy.instance.idstrategy;

import bp.jdbc.framework.annotation.eo.strategy.IdGenerationStrategy;

/** 主键由开发者在数据库中指定序列 */
public class AutoIdGenerationStrategy implements IdGenerationStrategy {
    @Override
    public <T> T getNextId(Object... params) {
        // A null javaType follows the interface's rule for ids that Java does not generate.
        return null;
    }

    @Override
    public int length() {
        return 0;
    }

    @Override
    public String memo() {
        return "由开发者在数据库中使用序列作为ID";
    }

    @Override
    public Class javaType() {
        return null;
    }
}
