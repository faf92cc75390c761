/*
 * Default logical-delete values: 0 for rows not deleted and 1 for deleted rows. These are the same
 * values the interface's default methods already return.
 */
package bp.jdbc.framework.annotation.eo.setting.instance;

import bp.jdbc.framework.annotation.eo.setting.LogicDeleteValueSetting;

import java.io.Serializable;

/**
 * 默认逻辑删除字段值设置
 */
public class DefaultLogicDeleteValueSetting implements LogicDeleteValueSetting {

    /** 返回逻辑删除未删除时的值 */
    @Override
    public Serializable returnInitValue() {
        // The int literals are autoboxed to Integer, which satisfies the Serializable return type.
        return 0;
    }

    /** 返回逻辑删除已删除时的值 */
    @Override
    public Serializable returnDeleteValue() {
        return 1;
    }
}
