/*
 * Copies entity objects and aggregates so that the copies hold no primary key and no parent-id
 * values of the source. copyEOs clones each EO and nulls those fields. When a target class is
 * given, it then creates instances of that class and fills each of its fields by name from the
 * clones. copyAggEO clones an aggregate and replaces its head and bodies with such copies, for a
 * single child list or for several tables keyed by table code. copyBodyEOs dispatches on body
 * type: plain BaseEO rows, MultiChildrenSubEO and ChildSubEO, stopping on anything else. The
 * class-mapping forms take target classes from the target aggregate's or body's declared parent
 * and child classes.
 */
package bp.jdbc.framework.util;

import bp.jdbc.framework.annotation.eo.EOUtil;
import bp.jdbc.framework.entityobject.AggregatedEO;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.jdbc.framework.entityobject.ChildSubEO;
import bp.jdbc.framework.entityobject.MultiChildrenAggregatedEO;
import bp.jdbc.framework.entityobject.MultiChildrenSubEO;
import bp.jdbc.framework.entityobject.SonEO;
import bp.pub.exception.ExceptionUtil;
import bp.pub.util.BeanReflectUtil;
import bp.pub.util.PubUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 复制实体EO。
 *
 */
@SuppressWarnings(value = "all")
public class CopyEOUtil {
    /**
     * 复制基础实体EO。
     *
     * @param baseEO 基础实体EO
     * @return 基础实体EO
     */
    public static <T extends BaseEO> T copyEO(T baseEO) {
        // Null gives null; otherwise the one-element list path with no target class runs, and its
        // only element is returned.
        if (baseEO == null) {
            return null;
        }
        return copyEOs(Arrays.asList(baseEO), null).get(0);
    }

    /**
     * 复制基础实体EO List集合。
     *
     * @param baseEOs 基础实体EO集合
     * @return BaseEO集合
     */
    public static <T extends BaseEO> List<T> copyEOs(List<T> baseEOs) {
        // The two-argument form iterates the list, so this null check is what lets a null list
        // return null.
        if (baseEOs == null) {
            return null;
        }
        return copyEOs(baseEOs, null);
    }

    /**
     * 复制为描述实体EO。
     *
     * @param src       基础实体EO
     * @param descClass 描述类对象
     * @return 描述的基础实体EO
     */
    public static BaseEO copyEO(BaseEO src, Class<? extends BaseEO> descClass) {
        // Returns a descClass instance filled field by field from a key-cleared clone of src.
        if (src == null) {
            return null;
        }
        return copyEOs(Arrays.asList(src), descClass).get(0);
    }

    /**
     * 复制为描述实体EO。
     *
     * @param baseEOs   基础实体EO
     * @param descClass 描述类对象
     * @return 描述基础实体EO集合
     */
    public static <T extends BaseEO> List<T> copyEOs(List<T> baseEOs, Class<? extends BaseEO> descClass) {
        // Two passes: first clone and clear keys, then, only if descClass is given, map the clones
        // onto descClass.
        List<T> newBaseEOs = new ArrayList<>();
        List<T> cloneBaseEOs = new ArrayList<>();
        for (T oldBaseEO : baseEOs) {
            T cloneBaseEO = (T) oldBaseEO.clone();
            cloneBaseEO.setPrimaryKey(null); // 将主键置空
            // The parent-id field name is looked up per clone class; an empty name means the class
            // has none, and otherwise that field is nulled.
            String parentIdField = EOUtil.getJavaParentIdFieldName(cloneBaseEO.getClass()); // 从表属性
            if (!PubUtil.isEmpty(parentIdField)) {
                cloneBaseEO.setAttributeValue(parentIdField, null);
            }

            // Looked up separately from the parent-id field, so a class may have either field,
            // both or neither.
            String childSubIdField = EOUtil.getJavaChildSubParentIdFieldName(cloneBaseEO.getClass()); // 子表属性
            if (!PubUtil.isEmpty(childSubIdField)) {
                cloneBaseEO.setAttributeValue(childSubIdField, null);
            }
            cloneBaseEOs.add(cloneBaseEO);
        }

        // With no target class, the clones themselves are the result.
        if (descClass == null) {
            return cloneBaseEOs;
        }
        // Field names come from descClass, so only its fields are set, each read from the clone by
        // the same name. Example: a descClass with fields a and b yields objects with only a and b
        // copied.
        List<String> fieldsList = BeanReflectUtil.getFieldNames(descClass);
        for (T oldBaseEO : cloneBaseEOs) {
            T newBaseEO = (T) BeanReflectUtil.createObject(descClass);
            for (String field : fieldsList) {
                BeanReflectUtil.setValue(field, oldBaseEO.getAttributeValue(field), newBaseEO);
            }
            newBaseEOs.add(newBaseEO);
        }
        // The intermediate clones are dropped; only the descClass instances are returned.
        cloneBaseEOs.clear();
        return newBaseEOs;
    }

    /**
     * One copy per aggregate, in the source order.
     */
    public static <T extends AggregatedEO> List<T> copyAggEOs(List<T> aggEOs) {
        List<T> newAggEOs = new ArrayList<>();
        for (T aggEO : aggEOs) {
            newAggEOs.add(copyAggEO(aggEO));
        }
        return newAggEOs;
    }

    /**
     * A null descClass falls back to plain copies.
     */
    public static <T extends AggregatedEO> List<T> copyAggEOs(List<T> aggEOs, Class<T> descClass) {
        if (descClass == null) {
            return copyAggEOs(aggEOs);
        }
        List<T> descAggEOs = new ArrayList<>();
        for (T aggEO : aggEOs) {
            descAggEOs.add(copyAggEO(aggEO, descClass));
        }
        return descAggEOs;
    }

    public static <T extends AggregatedEO> T copyAggEO(T aggEO, Class<T> descClass) {
        // The source is copied as itself first, so its keys are already cleared before it is
        // mapped onto descClass.
        T srcAggEO = copyAggEO(aggEO);
        if (descClass == null) {
            return srcAggEO;
        }

        // The head is mapped onto the parent class that descAggEO declares, not onto descClass
        // itself.
        T descAggEO = BeanReflectUtil.createObject(descClass);
        descAggEO.setParentEO(CopyEOUtil.copyEO(srcAggEO.getParentEO(), descAggEO.getParentEOClass()));
        if (srcAggEO instanceof MultiChildrenAggregatedEO) { // 多子表
            // Tables are paired by position: with codes [a, b], table a uses the target's child
            // class at index 0 and b uses index 1, so both aggregates must list tables in the same
            // order.
            String[] tabcodes = ((MultiChildrenAggregatedEO) srcAggEO).getTableCodes();
            for (int i = 0; i < tabcodes.length; i++) {
                String tabcode = tabcodes[i];
                ((MultiChildrenAggregatedEO) descAggEO).setTableEOs(tabcode, copyBodyEOs(((MultiChildrenAggregatedEO) srcAggEO).getTableEOs(tabcode),
                        descAggEO.getChildEOClasses()[i]));
            }
        } else {
            // A single-body aggregate uses only the first declared child class.
            descAggEO.setChildrenEO(copyBodyEOs(srcAggEO.getChildrenEO(), descAggEO.getChildEOClasses()[0]));
        }
        return descAggEO;
    }

    public static <T extends AggregatedEO> T copyAggEO(T aggEO) {
        try {
            // The aggregate clone is only the shell; its head and bodies are replaced with fresh
            // copies next.
            T newAggEO = (T) aggEO.clone();
            newAggEO.setParentEO(CopyEOUtil.copyEO(newAggEO.getParentEO()));
            if (newAggEO instanceof MultiChildrenAggregatedEO) { // 多子表
                String[] tabcodes = ((MultiChildrenAggregatedEO) newAggEO).getTableCodes();
                for (int i = 0; i < tabcodes.length; i++) {
                    String tabcode = tabcodes[i];
                    ((MultiChildrenAggregatedEO) newAggEO).setTableEOs(tabcode, copyBodyEOs(((MultiChildrenAggregatedEO) newAggEO).getTableEOs(tabcode), null));
                }
            } else {
                newAggEO.setChildrenEO(copyBodyEOs(newAggEO.getChildrenEO(), null));
            }
            return newAggEO;
        } catch (Exception e) {
            // Exceptions from cloning or copying go to ExceptionUtil.throwRuntimeException; the
            // return null below is reached only if that call returns.
            ExceptionUtil.throwRuntimeException(e);
        }
        return null;
    }

    private static <T extends SonEO> List<T> copyBodyEOs(List<T> bodyEOs, Class descClass) {
        // A list that PubUtil.isEmpty accepts yields null rather than an empty list, so the copied
        // aggregate gets null bodies.
        if (PubUtil.isEmpty(bodyEOs)) {
            return null;
        }
        List<T> newBodyEOs = new ArrayList<>();
        if (descClass == null) {
            for (T bodyEO : bodyEOs) {
                // Plain rows go through copyEO, which clears their key and parent-id fields.
                if (bodyEO instanceof BaseEO) {
                    newBodyEOs.add((T) copyEO((BaseEO) bodyEO));
                } else if (bodyEO instanceof MultiChildrenSubEO) {
                    // A new instance of the body's own class gets a copied head. Each table is
                    // copied onto the child class declared at that table's position.
                    MultiChildrenSubEO subEO = (MultiChildrenSubEO) BeanReflectUtil.createObject(bodyEO.getClass());
                    subEO.setParentEO(CopyEOUtil.copyEO(((MultiChildrenSubEO) bodyEO).getParentEO()));
                    String[] subTabcodes = ((MultiChildrenSubEO) bodyEO).getTableCodes();
                    // j starts at -1 and is incremented before use, so the first table code pairs
                    // with child class index 0.
                    int j = -1;
                    for (String subTabcode : subTabcodes) {
                        j++;
                        subEO.setTableEOs(subTabcode, copyEOsByCast(((MultiChildrenSubEO) bodyEO).getTableEOs(subTabcode),
                                ((MultiChildrenSubEO) bodyEO).getChildEOClasses()[j]));
                    }
                    newBodyEOs.add((T) subEO);
                } else if (bodyEO instanceof ChildSubEO) {
                    // Same class and a copied head; the single child list is mapped onto the first
                    // declared child class.
                    ChildSubEO childSubEO = (ChildSubEO) BeanReflectUtil.createObject(bodyEO.getClass());
                    childSubEO.setParentEO(CopyEOUtil.copyEO(((ChildSubEO) bodyEO).getParentEO()));
                    childSubEO.setChildEOs(copyEOsByCast(((ChildSubEO) bodyEO).getChildEOs(), ((ChildSubEO) bodyEO).getChildEOClasses()[0]));
                    newBodyEOs.add((T) childSubEO);
                } else {
                    // Any other SonEO type stops the copy.
                    ExceptionUtil.throwRuntimeException("不支持的表体EO类型：" + bodyEO.getClass());
                }
            }
            return newBodyEOs;
        } else {
            // 描述EO对象
            SonEO descObject = (SonEO) BeanReflectUtil.createObject(descClass);
            // descObject is a single descClass instance used only to read declared parent and
            // child classes. Each nested branch casts it to that branch's type.
            for (Object bodyEO : bodyEOs) {
                if (bodyEO instanceof BaseEO) {
                    // Plain rows become descClass instances directly.
                    newBodyEOs.add((T) CopyEOUtil.copyEO((BaseEO) bodyEO, descClass));
                } else if (bodyEO instanceof MultiChildrenSubEO) {
                    MultiChildrenSubEO descMCS = (MultiChildrenSubEO) descObject;
                    // The body keeps its own class; only its head and tables are mapped onto the
                    // classes declared by the descClass instance.
                    MultiChildrenSubEO subEO = (MultiChildrenSubEO) BeanReflectUtil.createObject(bodyEO.getClass());
                    subEO.setParentEO(CopyEOUtil.copyEO(((MultiChildrenSubEO) bodyEO).getParentEO(), descMCS.getParentEOClass()));
                    String[] subTabcodes = ((MultiChildrenSubEO) bodyEO).getTableCodes();
                    // Table codes come from the source body and are paired by position with the
                    // descClass instance's child classes.
                    for (int j = 0; j < subTabcodes.length; j++) {
                        String subTabcode = subTabcodes[j];
                        subEO.setTableEOs(subTabcode, copyEOsByCast(((MultiChildrenSubEO) bodyEO).getTableEOs(subTabcode),
                                descMCS.getChildEOClasses()[j]));
                    }
                    newBodyEOs.add((T) subEO);
                } else if (bodyEO instanceof ChildSubEO) {
                    ChildSubEO descCS = (ChildSubEO) descObject;
                    // Like the multi-table case: the body keeps its class, while its head and its
                    // one child list take descClass's declared parent class and first child class.
                    ChildSubEO newSubEO = (ChildSubEO) BeanReflectUtil.createObject(bodyEO.getClass());
                    newSubEO.setParentEO(CopyEOUtil.copyEO(((ChildSubEO) bodyEO).getParentEO(), descCS.getParentEOClass()));
                    newSubEO.setChildEOs(copyEOsByCast(((ChildSubEO) bodyEO).getChildEOs(), descCS.getChildEOClasses()[0]));
                    newBodyEOs.add((T) newSubEO);
                } else {
                    ExceptionUtil.throwRuntimeException("不支持的表体EO类型：" + bodyEO.getClass());
                }
            }
            return newBodyEOs;
        }
    }

    /**
     * 切换一下数据类型，针对有些特殊类型。
     *
     * @param data 数据
     * @param <S>  源数据类型
     * @param <D>  目标数据类型
     * @return 目标数据集合
     */
    public static <S, D> List<D> castList(List<S> data, Class<D> descClazz) {
        // The cast to D is unchecked, so no element is type-checked here; descClazz only fixes D,
        // and a new list is returned.
        return data.stream().map(x -> (D) x).collect(Collectors.toList());
    }

    /**
     * 复制并转换类型
     *
     * @param data      数据
     * @param descClazz 描述对象
     * @return 数据EO
     */
    public static List<BaseEO> copyEOsByCast(List<BaseEO> data, Class descClazz) {
        // The casts let raw table lists pass through the generic copyEOs. With a non-null
        // descClazz, each element comes back as a descClazz instance.
        return castList(copyEOs(castList(data, BaseEO.class), descClazz), BaseEO.class);
    }
}
