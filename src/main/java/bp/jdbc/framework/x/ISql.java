package bp.jdbc.framework.x;

/**
 * Calls allowed after sql(). The raw text is used as given, and paging and parameters are applied
 * on top of it.
 */
public interface ISql {

    /**
     * @param pageSize pageSize
     * @return new Page instance
     */
    Querier.Page page(int pageSize);

    /**
     * @param param param
     * @return this
     */
    Querier params(Object ... param);

    /**
     * @return this
     */
    Querier.QuerierResult result();


    /**
     * 只有拥有 @EO注解的 javabean 才可以使用此方法
     *
     * @param beanClass bean class
     * @return this
     */
    Querier bean(Class<?> beanClass);
}
