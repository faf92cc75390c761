/*
 * Id strategy for keys the developer sets in Java. It generates nothing: the id and Java type are
 * null and the length is 0, and only the memo text differs from the sequence strategy.
 */
package bp.jdbc.framework.annotation.eo.strategy.instance.idstrategy;

import bp.jdbc.framework.annotation.eo.strategy.IdGenerationStrategy;

/**
 * 由开发者在java中设置id主键
 */
public class SetIdGenerationStrategy implements IdGenerationStrategy {
    @Override
    public <T> T getNextId(Object... params) {
        return null;
    }

    @Override
    public int length() {
        return 0;
    }

    @Override
    public String memo() {
        return "由开发者在java中自行设置ID";
    }

    @Override
    public Class javaType() {
        return null;
    }
}
