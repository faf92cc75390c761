/*
 * Validates entity objects and their classes before DAO work, throwing EOException that names the
 * class at the first rule broken. Per-instance checks cover primary keys and id arrays. Per-class
 * checks read annotations by reflection: @TableName must be present with a non-empty value, and
 * @IdField must mark exactly one non-primitive field unless that check is skipped. @ParentIdField
 * and @ChildSubParentIdField may each mark at most one field. The record-field checks read the
 * field name from @EnableRecord, so they apply only to classes that carry that annotation.
 */
package bp.jdbc.framework.dao;

import bp.jdbc.framework.annotation.eo.ChildSubParentIdField;
import bp.jdbc.framework.annotation.eo.EnableRecord;
import bp.jdbc.framework.annotation.eo.IdField;
import bp.jdbc.framework.annotation.eo.ParentIdField;
import bp.jdbc.framework.annotation.eo.TableName;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.jdbc.framework.entityobject.EOException;
import bp.jdbc.framework.util.Record;
import bp.pub.util.BeanReflectUtil;
import bp.pub.util.PubUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 实体对象检查器
 */
public class BaseEOChecker {

    /**
     * 检查实体对象的主键不为空，也就是说实体对象的主键必须存在
     *
     * @param baseEOs 实体对象
     * @throws EOException
     */
    public static void checkPKExists(final BaseEO... baseEOs) throws EOException {
        // Stops at the first entity whose primary key PubUtil.isEmpty treats as empty; an empty
        // array passes without error.
        for (BaseEO baseEO : baseEOs) {
            if (PubUtil.isEmpty(baseEO.getPrimaryKey())) {
                throw new EOException("类【" + baseEO.getClass().getName() + "】存在主键为空的记录！");
            }
        }
    }

    /**
     * 检查实体对象类的核心信息(不包括Id信息)：包括表名信息、父主键字段注解信息、子所属父字段注解信息，不包括@IdField注解信息
     *
     * @param clazz 实体对象类型
     * @throws EOException
     */
    public static void checkEOBdInfoExcludeIdField(final Class<? extends BaseEO> clazz) throws EOException {
        // Passes true, so the @IdField count and type checks are skipped while the table,
        // parent-id and child-parent-id checks still run.
        _checkEOBdInfoExcludeIdField(clazz, true);
    }

    /**
     * 检查实体对象类的核心信息：包括表名信息、主键字段注解信息（可跳过）、父主键字段注解信息、子所属父字段注解信息
     *
     * @param eoClazz        实体对象类型
     * @param excludeIdField 是否跳过@IdField注解信息的检查
     * @throws EOException
     */
    private static void _checkEOBdInfoExcludeIdField(final Class<? extends BaseEO> eoClazz, boolean excludeIdField)
            throws EOException {
        String className = eoClazz.getName();
        //表名
        if (!BeanReflectUtil.hasTypeAnnotation(eoClazz, TableName.class)) {
            throw new EOException("类【" + className + "】没有@TableName注解！");
        }
        // Read only after the presence check above, so the annotation is present when value() is
        // called.
        TableName tableNameAnn = eoClazz.getAnnotation(TableName.class);
        if (PubUtil.isEmpty(tableNameAnn.value())) {
            throw new EOException("类【" + className + "】@TableName注解没有指定表！");
        }
        // With excludeIdField true this whole block is skipped, so a class with zero or several
        // @IdField fields still passes.
        if (!excludeIdField) {
            //主键ID
            List<Field> idFieldList = BeanReflectUtil.getFieldsByAnnotation(eoClazz, IdField.class);
            // Exactly one @IdField is required: zero fails here, and two or more fail in the next
            // check.
            if (idFieldList.isEmpty()) {
                throw new EOException("类【" + className + "】中没有任何字段注解过@IdField！");
            }
            if (idFieldList.size() > 1) {
                idFieldList.clear();
                throw new EOException("类【" + className + "】中只能有一个字段注解@IdField！");
            }
            // Primitive types such as int or long are rejected, while a wrapper such as Long or
            // any object type passes.
            if (idFieldList.get(0).getType().isPrimitive()) {
                throw new EOException("类【" + className + "】中@IdField字段【" + idFieldList.get(0).getName()
                        + "】的类型不能是基本数据类型，必须是对象类型！");
            }
        }
        //父主键
        List<Field> parentIdFieldList = BeanReflectUtil.getFieldsByAnnotation(eoClazz, ParentIdField.class);
        // Having no @ParentIdField is allowed; only two or more such fields fail.
        if (parentIdFieldList.size() > 1) {
            parentIdFieldList.clear();
            throw new EOException("类【" + className + "】中只能有一个字段注解@ParentIdField！");
        }
        //所属父的主键
        List<Field> childSubParentIdFieldList =
                BeanReflectUtil.getFieldsByAnnotation(eoClazz, ChildSubParentIdField.class);
        // Same rule as the parent id: the annotation is optional, but at most one field may carry
        // it.
        if (childSubParentIdFieldList.size() > 1) {
            childSubParentIdFieldList.clear();
            throw new EOException("类【" + className + "】中只能有一个字段注解@ChildSubParentIdField！");
        }
    }

    /**
     * 检查实体对象类的核心信息：包括表名信息、主键字段注解信息、父主键字段注解信息、子所属父字段注解信息
     *
     * @param eoClazz 实体对象类型
     * @throws EOException
     */
    public static void checkEOBdInfo(final Class<? extends BaseEO> eoClazz) throws EOException {
        // Passes false, so the full check runs, including the @IdField rules.
        _checkEOBdInfoExcludeIdField(eoClazz, false);
    }

    /**
     * 检查实体对象数组中各实体对象类的核心信息，每个类只检查一次
     *
     * @param baseEOs 实体对象数组
     * @throws EOException
     */
    public static void checkEOBdInfos(final BaseEO... baseEOs) throws EOException {
        // Tracks classes already checked so that each distinct class is reflected over once; for
        // entities of classes A, A, B, checkEOBdInfo runs twice.
        List<Class> classList = new ArrayList<>();
        for (BaseEO baseEO : baseEOs) {
            if (!classList.contains(baseEO.getClass())) {
                classList.add(baseEO.getClass());
                checkEOBdInfo(baseEO.getClass());
            }
        }
        classList.clear();
    }

    /**
     * 检查主键ID没有空值的情况
     *
     * @param clazz 实体对象类
     * @throws EOException
     */
    public static void checkIdsNotBlank(Class clazz, final Serializable... ids) throws EOException {
        // Fails the whole call at the first empty id; clazz is used only to name the class in the
        // message.
        for (Serializable id : ids) {
            if (PubUtil.isEmpty(id)) {
                throw new EOException("类【" + clazz.getName() + "】参数ids存在空记录！");
            }
        }
    }

    /**
     * 检查父主键ID没有空值的情况
     *
     * @param clazz     实体对象类
     * @param parentIds 父记录记录数组
     * @throws EOException
     */
    public static void checkParentIdsNotBlank(Class clazz, final Serializable... parentIds) throws EOException {
        // Same rule as checkIdsNotBlank, applied to parent ids, with a message naming parentId.
        for (Serializable parentId : parentIds) {
            if (PubUtil.isEmpty(parentId)) {
                throw new EOException("类【" + clazz.getName() + "】参数parentId存在空记录！");
            }
        }
    }

    /**
     * 检查已经开启记录字段功能的实体对象类中，对开启记录字段功能的属性是否存在
     *
     * @param clazz 实体对象类
     * @throws EOException
     */
    public static void checkRecordFieldExists(Class<? extends BaseEO> clazz) throws EOException {
        // Reads the field name from @EnableRecord, so clazz must carry that annotation; the name
        // is then looked up as a field of the class.
        if (!BeanReflectUtil.hasField(clazz.getAnnotation(EnableRecord.class).field(), clazz)) {
            throw new EOException(
                    "类【" + clazz.getName() + "】不存在字段【" + clazz.getAnnotation(EnableRecord.class).field() + "】");
        }
    }

    /**
     * 检查已经开启记录字段功能的实体对象类中，对开启记录字段功能的属性是否存在set方法
     *
     * @param clazz 实体对象类
     * @throws EOException
     */
    public static void checkRecordFieldSetter(Class<? extends BaseEO> clazz) throws EOException {
        // Uses the same @EnableRecord field name as checkRecordFieldExists, here requiring a
        // setter for it.
        if (!BeanReflectUtil.hasSetMethod(clazz.getAnnotation(EnableRecord.class).field(), clazz)) {
            throw new EOException("类【" + clazz.getName() + "】不存在字段【" + clazz.getAnnotation(EnableRecord.class).field()
                    + "】的set方法");
        }
    }

    /**
     * 检查已经开启记录字段功能的实体对象类中，对开启记录字段功能的属性是否存在get方法
     *
     * @param clazz 实体对象类
     * @throws EOException
     */
    public static void checkRecordFieldGetter(Class<? extends BaseEO> clazz) throws EOException {
        // Uses the same @EnableRecord field name, here requiring a getter for it.
        if (!BeanReflectUtil.hasGetMethod(clazz.getAnnotation(EnableRecord.class).field(), clazz)) {
            throw new EOException("类【" + clazz.getName() + "】不存在字段【" + clazz.getAnnotation(EnableRecord.class).field()
                    + "】的get方法");
        }
    }

    /**
     * 检查已经开启记录字段功能的实体对象类中，对开启记录字段功能的属性的类型是否为<tt>Record</tt>
     *
     * @param recordObj 要检查的记录字段对应的属性值
     * @param clazz     实体对象类
     * @throws EOException
     */
    public static void checkRecordType(Object recordObj, Class<? extends BaseEO> clazz) throws EOException {
        // A null recordObj also fails, because instanceof is false for null.
        if (!(recordObj instanceof Record)) {
            throw new EOException("类【" + clazz.getName() + "】的【" + clazz.getAnnotation(EnableRecord.class).field()
                    + "】字段不是【" + Record.class.getName() + "】类型");
        }
    }

}
