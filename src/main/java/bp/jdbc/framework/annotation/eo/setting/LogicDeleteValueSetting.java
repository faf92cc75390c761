/*
 * Gives the two values a logical-delete column holds; by default 0 marks a live row and 1 a
 * deleted one.
 */
package bp.jdbc.framework.annotation.eo.setting;

import java.io.Serializable;

/**
 * 逻辑删除字段的值设置
 */
public interface LogicDeleteValueSetting {

    /** 返回逻辑删除未删除时的值 */
    default Serializable returnInitValue(){
        return 0;
    }

    /** 返回逻辑删除已删除时的值 */
    default Serializable returnDeleteValue(){
        return 1;
    }
}
