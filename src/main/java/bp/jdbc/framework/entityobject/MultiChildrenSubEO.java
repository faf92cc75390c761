/*
 * Child-table record with several grandchild tables, stored in bodyEOMap and keyed by table code.
 * The single-list setChildEOs and getChildEOs throw, so setTableEOs and getTableEOs must be used
 * instead. clone copies the child record and then each table's rows, code by code. When JSON is
 * read, "child" becomes the child record. The "childSubMap" entry, for which getType returns null,
 * is cast to JSONObject in apply, and each code's array is turned into a list of the class at the
 * same index in getChildEOClasses.
 */
package bp.jdbc.framework.entityobject;

import bp.pub.util.PubUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.ParameterizedTypeImpl;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 子表Entity Object抽象基类（包含多个子子表）
 */
public abstract class MultiChildrenSubEO extends ChildSubEO {

    /**
     * HashMap has no order; getAllChildrenEOs takes its order from getTableCodes instead.
     */
    private Map<String,List<BaseEO>> bodyEOMap = new HashMap<>();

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
    public void setTableEOs(String tableCode, List<BaseEO> vos)
    {
        this.bodyEOMap.put(tableCode, vos);
    }

    /**
     * 根据子表tableCode获取子表VOs
     * @param tableCode
     * @return
     */
    public List<BaseEO> getTableEOs(String tableCode)
    {
        // Returns null for a code that was never set.
        return this.bodyEOMap.get(tableCode);
    }

    /**
     * 获取所有子表的VO集合
     * @return
     */
    public List<BaseEO> getAllChildrenEOs(){
        // Returns null rather than an empty list when no table has been set, unlike
        // MultiChildrenAggregatedEO.
        if(bodyEOMap.size() < 1)
            return null;

        List list = new ArrayList();
        String[] tabCodes = getTableCodes();
        // Walks the codes in getTableCodes order, so lists stored under codes outside that array
        // are left out, and null or empty lists are skipped.
        for(int i = 0; i < tabCodes.length; i++){
            List<BaseEO> baseEOs = bodyEOMap.get(tabCodes[i]);
            if(baseEOs != null && !baseEOs.isEmpty())
                list.addAll(baseEOs);
        }
        return list;
    }

    /**
     * 克隆对象，子表及各子子表数据逐个克隆；实例化失败时返回null
     * @return
     */
    @Override
    public ChildSubEO clone()
    {
        MultiChildrenSubEO newSubEO = null;
        try {
            // Needs an accessible no-argument constructor. On failure, the stack trace is printed
            // and null is returned.
            newSubEO = this.getClass().newInstance();
        }catch (InstantiationException e){
            e.printStackTrace();
            return null;
        }catch (IllegalAccessException e){
            e.printStackTrace();
            return null;
        }
        // A null parent stays null; exceptions after instantiation are not caught.
        newSubEO.setParentEO(getParentEO() == null ? null : getParentEO().clone());

        // The codes are taken from the new instance, which is of the same class as this one.
        String[] tabCodes = newSubEO.getTableCodes();
        for(int j = 0; j < tabCodes.length; j++){
            String tabCode = tabCodes[j];//填充子子表数据

            List<BaseEO> oldBodyEOs = getTableEOs(tabCode);
            // A table with a null or empty list is not set on the copy, so getTableEOs on the copy
            // returns null for it.
            if(PubUtil.isEmpty(oldBodyEOs))
                continue;

            List<BaseEO> newBodyEOs = new ArrayList<>();
            for(int i = 0; i< oldBodyEOs.size(); i++){
                // A null row throws NullPointerException, and exceptions after instantiation are
                // not caught.
                newBodyEOs.add(oldBodyEOs.get(i).clone());
            }
            newSubEO.setTableEOs(tabCode, newBodyEOs);
        }
        return newSubEO;
    }

    /**
     * 多子表使用
     * @param fieldName 非具体字段，而是聚合类中的不同角色，例如：父表、子表、子子表
     * @return Type 反序列化所需类型
     */
    @Override
    public Type getType(String fieldName) {
        if ("child".equalsIgnoreCase(fieldName)) {
            return getParentEOClass();
        }

        return null;
    }

    /**
     * 多子表使用
     */
    @Override
    public void apply(String fieldName, Object value) {

        if ("child".equalsIgnoreCase(fieldName)) {
            setParentEO((BaseEO)value);
        }else if ("childSubMap".equalsIgnoreCase(fieldName)){
            JSONObject bodyEOMap = (JSONObject)value;

            String[] tableCodes = getTableCodes();
            for(int i = 0;i < tableCodes.length; i++)
            {
                String tableCode = tableCodes[i];
                JSONArray jsonArray = (JSONArray) bodyEOMap.get(tableCode);
                // Builds the type ArrayList<X>, where X is the child class at index i; for
                // example, ArrayList<Foo> when the class at index i is Foo.
                Type aryCls = new ParameterizedTypeImpl(new Type[] {getChildEOClasses()[i]}, null, ArrayList.class);
                List<BaseEO> voList = TypeUtils.cast(jsonArray, aryCls, ParserConfig.getGlobalInstance());
                // Every code is set, including codes absent from the JSON. Unlike
                // MultiChildrenAggregatedEO.apply, this loop makes no null or empty check.
                setTableEOs(tableCode, voList);
            }
        }
    }



    @Override
    public void setChildEOs(List<BaseEO> childrenSubEOs) {
        // Throws because grandchild rows live per table code in bodyEOMap.
        throw new UnsupportedOperationException("不支持该操作，请使用setTableEOs");
    }

    @Override
    public List<BaseEO> getChildEOs() {
        throw new UnsupportedOperationException("不支持该操作，请使用getTableEOs");
    }
}
