/*
 * Aggregate of one head record and several child tables, each keyed by a table code. Child lists
 * live in bodyEOMap rather than in a single children list, so setChildrenEO and getChildrenEO
 * throw and callers must use setTableEOs and getTableEOs. When JSON is read, the "bodyMap" entry
 * is split by table code, and each array is converted to the child class at the same index in
 * getChildEOClasses. For that reason, getTableCodes and getChildEOClasses must list the tables in
 * the same order.
 */
package bp.jdbc.framework.entityobject;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 一主多子聚合Entity Object抽象基类
 */
public abstract class MultiChildrenAggregatedEO extends AggregatedEO {

    /**
     * LinkedHashMap keeps insertion order, so getAllChildrenEOs returns the tables in the order
     * their codes were first put.
     */
    private Map<String,List<SonEO>> bodyEOMap = new LinkedHashMap<>();

    /**
     * 获取多子表table code
     * @return
     */
    public abstract String[] getTableCodes();
    public abstract String[] getTableMemos();

    /**
     * 根据子表tableCode设置子表VOs
     * @param tableCode
     * @param vos
     */
    public void setTableEOs(String tableCode, List<SonEO> vos)
    {
        // Replaces any earlier list for the code. A null list is stored, and getAllChildrenEOs
        // skips it.
        this.bodyEOMap.put(tableCode, vos);
    }

    /**
     * 根据子表tableCode获取子表VOs
     * @param tableCode
     * @return
     * @param <S>
     */
    public <S extends SonEO> List<S> getTableEOs(String tableCode)
    {
        // The cast is unchecked, so element types are not verified; a code that was never set
        // returns null.
        return (List<S>)(List)this.bodyEOMap.get(tableCode);
    }

    /**
     * 获取所有子表的VO集合
     * @return
     * @param <S>
     */
    public <S extends SonEO> List<S> getAllChildrenEOs(){
        // Returns an immutable empty list when nothing was set, and a new mutable list otherwise.
        if(bodyEOMap.isEmpty())
            return Collections.emptyList();

        List<S> list = new ArrayList<>();
        bodyEOMap.values().forEach(sonEOS ->{
            if(sonEOS != null)
                list.addAll((Collection<? extends S>)(Collection) sonEOS);
        });

        return list;
    }

    /**
     * 多子表使用
     * @param fieldName 非具体字段，而是聚合类中的不同角色，例如：父表、子表、子子表
     * @return Type 反序列化所需类型
     */
    @Override
    public Type getType(String fieldName) {
        if ("head".equalsIgnoreCase(fieldName))
            return getParentEOClass();

        // Asks fastjson for a plain map; apply then converts each table's array itself.
        if ("bodyMap".equalsIgnoreCase(fieldName))
            return Map.class;

        return null;
    }

    /**
     * 多子表使用
     */
    @SuppressWarnings("unchecked")
    @Override
    public void apply(String fieldName, Object value) {
        if ("head".equalsIgnoreCase(fieldName)) {
            setParentEO((BaseEO) value);
        }else if ("bodyMap".equalsIgnoreCase(fieldName)){
            Map<String,JSONArray> bodyEOMap = (Map<String,JSONArray>)value;

            String[] tableCodes = getTableCodes();
            for(int i = 0;i < tableCodes.length; i++)
            {
                String tableCode = tableCodes[i];
                JSONArray jsonArray = bodyEOMap.get(tableCode);
                // Missing or empty arrays are skipped, so any list already set for that code is
                // left untouched.
                if(jsonArray==null||jsonArray.isEmpty())continue;
                // The index i ties each table code to a child class: with codes {"a","b"} and
                // classes {A, B}, rows under "b" become B instances.
                Class<SonEO> eoClass = getChildEOClasses()[i];
                // Each JSON element is converted to eoClass through TypeUtils.cast with the global
                // parser config.
                List<SonEO> voList = jsonArray
                        .stream()
                        .map(o -> TypeUtils.cast(o, eoClass, ParserConfig.getGlobalInstance()))
                        .collect(Collectors.toList());
                setTableEOs(tableCode, voList);
            }
        }
    }



    @Override
    public <S extends SonEO> void setChildrenEO(List<S> childrenEOs) {
        // Throws because all child data lives per table code in bodyEOMap.
        throw new UnsupportedOperationException("不支持该操作，请使用setTableEOs");
    }

    @Override
    public <S extends SonEO> List<S> getChildrenEO() {
        throw new UnsupportedOperationException("不支持该操作，请使用getTableEOs");
    }
}
