/*
 * Generates random UUID strings in the standard hyphenated form and ignores any params.
 */
package bp.jdbc.framework.annotation.eo.strategy.instance.idstrategy;

import bp.jdbc.framework.annotation.eo.strategy.IdGenerationStrategy;

import java.util.UUID;

/**
 * 36位uuid id生成策略
 */
public class UUIdGenerationStrategy implements IdGenerationStrategy {

    @Override
    public String getNextId(Object... params) {
        // UUID.toString yields 32 hex digits plus four hyphens, which gives the reported length of
        // 36.
        return UUID.randomUUID().toString();
    }

    @Override
    public int length() {
        return 36;
    }

    @Override
    public String memo() {
        return "36位UUID字符串";
    }

    @Override
    public Class javaType() {
        return String.class;
    }
}
