package bp.jdbc.framework.x;

/**
 * Page numbers start at 1. Every navigation call returns a new result built for the page it moves
 * to.
 */
public interface IPage {

    /**
     * 获取总页数缓存，在首次使用总页数功能获取总共页数之后可以使用本功能
     *
     * @return 总页数
     */
    int countCache();
    /**
     * 获取总页数
     *
     * @return 总页数
     */
    int count();

    /**
     * 第一页
     *
     * @return Result
     */
    Querier.QuerierResult first();

    /**
     * 下一页
     *
     * @return Result
     */
    Querier.QuerierResult next();

    /**
     * 上一页
     *
     * @return Result
     */
    Querier.QuerierResult previous();

    /**
     * 最后一页
     *
     * @return Result
     */
    Querier.QuerierResult last();

    /**
     * @param pageIndex 第pageIndex页
     * @return result
     */
    Querier.QuerierResult go(int pageIndex);
}
