package bp.jdbc.framework.processor;

/**
 * 封装基础处理器
 * 
 * @param <T>
 */
public abstract class BaseProcessor<T> extends AbstractResultSetProcessor<T>
{
}
