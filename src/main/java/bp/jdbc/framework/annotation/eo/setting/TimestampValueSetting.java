package bp.jdbc.framework.annotation.eo.setting;

import java.io.Serializable;

/** 时间戳字段value设置 */
public interface TimestampValueSetting {

    /** 返回时间戳值 */
    Serializable returnTimestampValue();
}
