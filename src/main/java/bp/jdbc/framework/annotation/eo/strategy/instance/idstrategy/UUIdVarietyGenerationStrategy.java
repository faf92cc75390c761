/*
 * Generates random UUIDs as 32 uppercase hex characters and ignores any params.
 */
package bp.jdbc.framework.annotation.eo.strategy.instance.idstrategy;

import bp.jdbc.framework.annotation.eo.strategy.IdGenerationStrategy;

import java.util.Locale;
import java.util.UUID;

public class UUIdVarietyGenerationStrategy implements IdGenerationStrategy {

    @Override
    public String getNextId(Object... params) {
        // Removing the four hyphens from the 36-character form leaves 32 characters. Locale.ROOT
        // keeps the uppercase hex letters A to F the same under any default locale.
        return UUID.randomUUID().toString().replace("-","").toUpperCase(Locale.ROOT);
    }

    @Override
    public int length() {
        return 32;
    }

    @Override
    public String memo() {
        return "32位UUID字符串（去掉横杠，转大写）";
    }

    @Override
    public Class javaType() {
        return String.class;
    }
}
