/*
 * Static reflection helpers that read the EO annotations of a BaseEO subclass and turn them into
 * names used for table mapping: the table name, the id field and its generation strategy, the
 * parent-id, child-sub-parent-id and order columns, the mapped column list and default values.
 * Column names come from passing Java field names through the caller's FieldConvertStrategy, while
 * the getJava variants return raw field names. Lookups for single-field annotations scan the class
 * with BeanReflectUtil and throw EOException when more than one field matches; the id and order
 * lookups also throw when none matches. No state is kept, so every call scans the class again.
 */
package bp.jdbc.framework.annotation.eo;

import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;
import bp.jdbc.framework.annotation.eo.strategy.IdGenerationStrategy;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.jdbc.framework.entityobject.EOException;
import bp.pub.util.BeanReflectUtil;
import bp.pub.util.PubUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * EO 工具类
 * 
 */
public class EOUtil {

    // --------IdField注解相关

    public static IdGenerationStrategy getIdStrategy(Class<? extends BaseEO> clazz) {
        // getIdField first enforces exactly one @IdField, so a class with zero or two annotated
        // fields fails there; with no value given, the annotation supplies
        // AutoIdGenerationStrategy.
        Class<? extends IdGenerationStrategy> idGenerationStrategyClass = EOUtil.getIdField(clazz).getAnnotation(IdField.class).value();
        if (idGenerationStrategyClass == null) {
            throw new EOException("类【" + clazz.getName() + "】" + "中@IdField注解没有设置主键生成策略");
        }
        // The strategy is built from its class by BeanReflectUtil.createObject, so the class named
        // in @IdField must be one that helper can instantiate.
        return BeanReflectUtil.createObject(idGenerationStrategyClass);
    }

    /**
     * Runs the same exactly-one check as getIdField but returns the annotation itself, so callers
     * can read its settings.
     */
    public static IdField getIdFieldAnnotation(Class<? extends BaseEO> clazz) {
        List<Field> idFieldList = BeanReflectUtil.getFieldsByAnnotation(clazz, IdField.class);
        if (idFieldList.isEmpty()) {
            throw new EOException("类【" + clazz.getName() + "】" + "中没有任何字段注解过@IdField！");
        }
        if (idFieldList.size() > 1) {
            idFieldList.clear();
            throw new EOException("类【" + clazz.getName() + "】" + "中只能有一个字段注解@IdField！");
        }
        return idFieldList.get(0).getAnnotation(IdField.class);
    }

    public static Field getIdField(Class<? extends BaseEO> clazz) {
        List<Field> idFieldList = BeanReflectUtil.getFieldsByAnnotation(clazz, IdField.class);
        if (idFieldList.isEmpty()) {
            throw new EOException("类【" + clazz.getName() + "】" + "中没有任何字段注解过@IdField！");
        }
        if (idFieldList.size() > 1) {
            idFieldList.clear();
            throw new EOException("类【" + clazz.getName() + "】" + "中只能有一个字段注解@IdField！");
        }
        return idFieldList.get(0);
    }

    /**
     * Same exactly-one rule as getIdField; the field name is then mapped to a column name by the
     * supplied strategy.
     */
    public static String getTableIdFieldName(Class<? extends BaseEO> clazz, FieldConvertStrategy fieldConvertStrategy) {
        List<Field> idFieldList = BeanReflectUtil.getFieldsByAnnotation(clazz, IdField.class);
        if (idFieldList.isEmpty()) {
            throw new EOException("类【" + clazz.getName() + "】" + "中没有任何字段注解过@IdField！");
        }
        if (idFieldList.size() > 1) {
            idFieldList.clear();
            throw new EOException("类【" + clazz.getName() + "】" + "中只能有一个字段注解@IdField！");
        }
        return fieldConvertStrategy.convertToTableField(idFieldList.get(0).getName());
    }

    /**
     * Same exactly-one rule, but returns the Java field name unconverted.
     */
    public static String getJavaIdFieldName(Class<? extends BaseEO> clazz) {
        List<Field> idFieldList = BeanReflectUtil.getFieldsByAnnotation(clazz, IdField.class);
        if (idFieldList.isEmpty()) {
            throw new EOException("类【" + clazz.getName() + "】" + "中没有任何字段注解过@IdField！");
        }
        if (idFieldList.size() > 1) {
            idFieldList.clear();
            throw new EOException("类【" + clazz.getName() + "】" + "中只能有一个字段注解@IdField！");
        }
        return idFieldList.get(0).getName();
    }

    // ---------TableName注解相关

    /**
     * @param clazz 此clazz类型必须为BaseEO
     */
    public static String getTableName(Class<? extends BaseEO> clazz) {
        // isAnnotationPresent honours @Inherited on TableName, so a subclass of an annotated EO
        // passes this check.
        if (!clazz.isAnnotationPresent(TableName.class)) {
            throw new EOException("类【" + clazz.getName() + "】" + "没有@TableName注解！");
        }
        return BeanReflectUtil.getTypeAnnotation(clazz, TableName.class).value();
    }


    // ---------非TableField标记的字段

    public static List<String> getTableFieldNames(Class<? extends BaseEO> clazz, FieldConvertStrategy fieldConvertStrategy) {
        // Names are added in the order getFields returns fields, after dropping the excluded ones.
        List<Field> fieldList = BeanReflectUtil.getFields(clazz);
        List<String> fieldNames = new ArrayList();
        for (Field field : fieldList) {
            // A field is excluded when it carries @NonTableField, or when the class has
            // @EnableRecord and the field's name equals its field() value; with the defaults, a
            // field called "record" is dropped.
            if (field.isAnnotationPresent(NonTableField.class) || (clazz.isAnnotationPresent(EnableRecord.class) && clazz.getAnnotation(EnableRecord.class).field().equals(field.getName()))) {
                continue;
            }
            fieldNames.add(fieldConvertStrategy.convertToTableField(field.getName()));
        }
        return fieldNames;
    }

    /**
     * Applies the same exclusion as getTableFieldNames, so the two lists correspond position by
     * position as long as getFields returns fields in a stable order.
     */
    public static List<String> getJavaFieldNames(Class<? extends BaseEO> clazz) {
        List<Field> fieldList = BeanReflectUtil.getFields(clazz);
        List<String> fieldNames = new ArrayList();
        for (Field field : fieldList) {
            if (field.isAnnotationPresent(NonTableField.class) || (clazz.isAnnotationPresent(EnableRecord.class) && clazz.getAnnotation(EnableRecord.class).field().equals(field.getName()))) {
                continue;
            }
            fieldNames.add(field.getName());
        }
        return fieldNames;
    }

    // ----------ParentIdField相关

    public static String getJavaParentIdFieldName(Class<? extends BaseEO> clazz) {
        // More than one annotated field raises EOException; with none, "" is returned.
        List<Field> parentIdFieldList = BeanReflectUtil.getFieldsByAnnotation(clazz, ParentIdField.class);
        if (parentIdFieldList.size() > 1) {
            parentIdFieldList.clear();
            throw new EOException("类【" + clazz.getName() + "】" + "中只能有一个字段注解@ParentIdField！");
        }
        return parentIdFieldList.isEmpty() ? "" : parentIdFieldList.get(0).getName();
    }

    /**
     * Same rule as getJavaParentIdFieldName; with no annotated field it returns "" without calling
     * the strategy.
     */
    public static String getTableParentIdFieldName(Class<? extends BaseEO> clazz, FieldConvertStrategy fieldConvertStrategy) {
        List<Field> parentIdFieldList = BeanReflectUtil.getFieldsByAnnotation(clazz, ParentIdField.class);
        if (parentIdFieldList.size() > 1) {
            parentIdFieldList.clear();
            throw new EOException("类【" + clazz.getName() + "】" + "中只能有一个字段注解@ParentIdField！");
        }
        return parentIdFieldList.isEmpty() ? "" : fieldConvertStrategy.convertToTableField(parentIdFieldList.get(0).getName());
    }

    // ----------ChildSubParentIdField相关

    public static String getJavaChildSubParentIdFieldName(Class<? extends BaseEO> clazz) {
        // With no annotated field, "" is returned.
        List<Field> childSubParentIdFieldList = BeanReflectUtil.getFieldsByAnnotation(clazz, ChildSubParentIdField.class);
        // Two or more annotated fields raise EOException.
        if (childSubParentIdFieldList.size() > 1) {
            childSubParentIdFieldList.clear();
            throw new EOException("类【" + clazz.getName() + "】" + "中只能有一个字段注解@ChildSubParentIdField！");
        }
        return childSubParentIdFieldList.isEmpty() ? "" : childSubParentIdFieldList.get(0).getName();
    }

    public static String getTableChildSubParentIdFieldName(Class<? extends BaseEO> clazz, FieldConvertStrategy fieldConvertStrategy) {
        List<Field> childSubParentIdFieldList = BeanReflectUtil.getFieldsByAnnotation(clazz, ChildSubParentIdField.class);
        if (childSubParentIdFieldList.size() > 1) {
            childSubParentIdFieldList.clear();
            throw new EOException("类【" + clazz.getName() + "】" + "中只能有一个字段注解@ChildSubParentIdField！");
        }
        return fieldConvertStrategy.convertToTableField(childSubParentIdFieldList.get(0).getName());
    }

    // ----------OrderField相关

    public static String getTableOrderFieldName(Class<? extends BaseEO> clazz, FieldConvertStrategy fieldConvertStrategy) {
        // Exactly one @OrderField is required; isDesc is not read here, so only the column name is
        // returned.
        List<Field> fieldList = BeanReflectUtil.getFieldsByAnnotation(clazz, OrderField.class);
        if (fieldList.isEmpty()) {
            throw new EOException("类【" + clazz.getName() + "】" + "中没有任何字段注解过@OrderField！");
        }
        if (fieldList.size() > 1) {
            fieldList.clear();
            throw new EOException("类【" + clazz.getName() + "】" + "中只能有一个字段注解@OrderField！");
        }
        return fieldConvertStrategy.convertToTableField(fieldList.get(0).getName());
    }

    // ----------DefaultValue相关

    public static Map<String, Object> getEODefaultValueMap(Class<? extends BaseEO> clazz) {
        // Keys are Java field names, not column names; a class with no @DefaultValue fields yields
        // an empty map.
        Map<String, Object> map = new HashMap<String, Object>();
        List<Field> fieldsByAnnotation = BeanReflectUtil.getFieldsByAnnotation(clazz, DefaultValue.class);
        for (Field field : fieldsByAnnotation) {
            // The annotation's string and the field's declared type are passed to PubUtil.cast to
            // get the stored value.
            map.put(field.getName(), PubUtil.cast(field.getAnnotation(DefaultValue.class).value(), field.getType()));
        }
        return map;
    }
}
