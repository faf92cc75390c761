package bp.jdbc.framework.dao.page;

import java.io.Serializable;
import java.util.List;

/**
 * 分页接口，用于封装分页查询结果。
 *
 * @param <T> 分页记录的实体类型
 */
public interface IPage<T> extends Serializable {

    /**
     * 获取总记录数。
     *
     * @return 记录总数
     */
    long getTotal();

    /**
     * 设置总记录数。
     *
     * @param total 记录总数
     * @return 当前 IPage 实例
     */
    IPage<T> setTotal(long total);

    /**
     * 设置总页数（可选实现）。
     *
     * @param pages 总页数
     * @return 当前 IPage 实例
     */
    default IPage<T> setPages(long pages) {
        // Pages are derived from the total and size in getPages, so this default ignores the value
        // and only keeps chaining.
        return this;
    }

    /**
     * 获取总页数。
     * <p>默认实现根据总记录数和每页记录数计算总页数。</p>
     *
     * @return 总页数
     */
    default long getPages() {
        // A size of zero returns zero pages instead of dividing by zero.
        if (getSize() == 0L) {
            return 0L;
        }
        // Rounds up: a total of 21 with size 10 gives 2 full pages plus a partial one, so 3.
        long pages = getTotal() / getSize();
        if (getTotal() % getSize() != 0L) {
            pages++;
        }
        return pages;
    }

    /**
     * 设置每页记录数。
     *
     * @param size 每页记录数
     * @return 当前 IPage 实例
     */
    IPage<T> setSize(long size);

    /**
     * 获取每页记录数。
     *
     * @return 每页记录数
     */
    long getSize();

    /**
     * 设置当前页码。
     *
     * @param current 当前页码
     * @return 当前 IPage 实例
     */
    IPage<T> setCurrent(long current);

    /**
     * 获取当前页码。
     *
     * @return 当前页码
     */
    long getCurrent();

    /**
     * 设置分页记录列表。
     *
     * @param records 分页记录列表
     * @return 当前 IPage 实例
     */
    IPage<T> setRecords(List<T> records);

    /**
     * 获取分页记录列表。
     *
     * @return 分页记录列表
     */
    List<T> getRecords();

}
