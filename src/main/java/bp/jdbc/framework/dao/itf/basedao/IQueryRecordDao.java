package bp.jdbc.framework.dao.itf.basedao;

import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.page.IPage;
import bp.jdbc.framework.dao.wrapper.QueryWrapper;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.jdbc.framework.util.Record;

import java.util.List;

/**
 * Record queries that, per the docs, can join across entities using custom SQL. Every abstract
 * method takes isTranslateField, and each default overload fixes it to false. The recordClass variants
 * take a raw Class, so the compiler does not check it against Record.
 */
public interface IQueryRecordDao {

    /**
     * 查询Record单笔数据：
     * 可跨实体对象进行联合查询，使用自定义sql
     *
     * @param queryWrapper
     * @return
     * @throws DaoException
     */
    <T extends BaseEO> Record queryRecordOne(QueryWrapper<T> queryWrapper, boolean isTranslateField) throws DaoException;

    /**
     * 查询Record列表数据：
     * 可跨实体对象进行联合查询，使用自定义sql
     *
     * @param queryWrapper
     * @return
     * @throws DaoException
     */
    <T extends BaseEO> List<Record> queryRecordList(QueryWrapper<T> queryWrapper, boolean isTranslateField) throws DaoException;

    /**
     * Always passes isTranslateField = false; callers that need true must call the two-argument form.
     */
    default <T extends BaseEO> Record queryRecordOne(QueryWrapper<T> queryWrapper) throws DaoException {
        return this.queryRecordOne(queryWrapper, false);
    }

    default <T extends BaseEO> List<Record> queryRecordList(QueryWrapper<T> queryWrapper) throws DaoException {
        return this.queryRecordList(queryWrapper, false);
    }


    /**
     * 查询Record分页列表数据：
     *
     * @param queryWrapper
     * @param page
     * @return
     */
    <T extends BaseEO> IPage<Record> queryRecordPage(QueryWrapper<T> queryWrapper, IPage<Record> page, boolean isTranslateField) throws DaoException;

    /**
     * 查询Record分页列表数据：
     *
     * @param page
     * @return
     */
    IPage<Record> queryRecordPage(IPage<Record> page, boolean isTranslateField) throws DaoException;


    /**
     * Defaults isTranslateField to false; the wrapper and page are forwarded as given.
     */
    default <T extends BaseEO> IPage<Record> queryRecordPage(QueryWrapper<T> queryWrapper, IPage<Record> page) throws DaoException {
        return this.queryRecordPage(queryWrapper, page, false);
    }


    /**
     * With no QueryWrapper argument there is no T to infer, so this overload and its abstract
     * target are not generic.
     */
    default IPage<Record> queryRecordPage(IPage<Record> page)
            throws DaoException {
        return this.queryRecordPage(page, false);
    }


    /**
     * 查询Record单笔数据：
     * 可跨实体对象进行联合查询，使用自定义sql
     *
     * @param queryWrapper
     * @return
     * @throws DaoException
     */
    <T extends BaseEO> Record queryRecordOne(QueryWrapper<T> queryWrapper, boolean isTranslateField, Class recordClass) throws DaoException;

    /**
     * 查询Record列表数据：
     * 可跨实体对象进行联合查询，使用自定义sql
     *
     * @param queryWrapper
     * @return
     * @throws DaoException
     */
    <T extends BaseEO> List<Record> queryRecordList(QueryWrapper<T> queryWrapper, boolean isTranslateField, Class recordClass) throws DaoException;

    /**
     * Same false default for isTranslateField, with recordClass forwarded unchanged.
     */
    default <T extends BaseEO> Record queryRecordOne(QueryWrapper<T> queryWrapper, Class recordClass) throws DaoException {
        return this.queryRecordOne(queryWrapper, false, recordClass);
    }

    default <T extends BaseEO> List<Record> queryRecordList(QueryWrapper<T> queryWrapper, Class recordClass) throws DaoException {
        return this.queryRecordList(queryWrapper, false, recordClass);
    }


    /**
     * 查询Record分页列表数据：
     *
     * @param queryWrapper
     * @param page
     * @return
     */
    <T extends BaseEO> IPage<Record> queryRecordPage(QueryWrapper<T> queryWrapper, IPage<Record> page, boolean isTranslateField, Class recordClass) throws DaoException;

    /**
     * 查询Record分页列表数据：
     *
     * @param page
     * @return
     */
    IPage<Record> queryRecordPage(IPage<Record> page, boolean isTranslateField, Class recordClass) throws DaoException;


    /**
     * Defaults isTranslateField to false; the wrapper, page and recordClass are forwarded as given.
     */
    default <T extends BaseEO> IPage<Record> queryRecordPage(QueryWrapper<T> queryWrapper, IPage<Record> page, Class recordClass) throws DaoException {
        return this.queryRecordPage(queryWrapper, page, false, recordClass);
    }


    default IPage<Record> queryRecordPage(IPage<Record> page, Class recordClass)
            throws DaoException {
        return this.queryRecordPage(page, false, recordClass);
    }

}
