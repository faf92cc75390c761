/*
 * Maps a column name to a property name by uppercasing it; empty input is returned unchanged.
 */
package bp.jdbc.framework.annotation.eo.strategy.instance.beanfieldconvertstrategy;

import bp.jdbc.framework.annotation.eo.strategy.BeanFieldConvertStrategy;
import bp.pub.util.PubUtil;

import java.util.Locale;

/**
 * 转大写
 */
public class ToUpperCaseBFCS implements BeanFieldConvertStrategy {
    @Override
    public String convertToBeanField(String tableFieldName) {
        if (PubUtil.isEmpty(tableFieldName)){
            return tableFieldName;
        }

        // Locale.ROOT keeps "user_id" becoming "USER_ID" under any default locale; a Turkish
        // locale would otherwise turn i into a dotted capital.
        return tableFieldName.toUpperCase(Locale.ROOT);
    }
}
