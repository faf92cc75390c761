/*
 * Supplies a BPDateTime object as the value written to a timestamp column.
 */
package bp.jdbc.framework.annotation.eo.setting.instance;

import bp.jdbc.framework.annotation.eo.setting.TimestampValueSetting;
import bp.pub.lang.BPDateTime;

import java.io.Serializable;

/** 默认时间戳字段值设置 */
public class DefaultTimestampValueSetting implements TimestampValueSetting {
    @Override
    public Serializable returnTimestampValue() {
        // A new object is built on every call rather than one instance being shared.
        return new BPDateTime();
    }
}
