/*
 * Wraps a one-result processor's outcome as a has-value flag plus the value. booleanValue reports
 * only the flag, never the value itself.
 */
package bp.jdbc.framework.dao.returntype;

import bp.jdbc.framework.processor.OneResultProcessor;

/**
 * 返回有值标识及值
 */
public class HasValue extends OneResultProcessor.Result {

    public HasValue(OneResultProcessor.Result result) {
        super(result.hasValue(), result.getValue());
    }

    public HasValue(boolean has, Object value) {
        super(has, value);
    }

    public boolean booleanValue() {
        return hasValue();
    }
}
