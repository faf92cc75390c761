/*
 * Empty abstract subclass of AbstractResultSetProcessor, adding no members or behavior.
 */
package bp.jdbc.framework.processor.page;

import bp.jdbc.framework.processor.AbstractResultSetProcessor;

public abstract class AbstractPageResultSetProcessor<T> extends AbstractResultSetProcessor<T> {


}
