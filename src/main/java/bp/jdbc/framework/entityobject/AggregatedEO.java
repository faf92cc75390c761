package bp.jdbc.framework.entityobject;

import bp.json.serializer.fastjson.AggregatedEOCodec;
import bp.pub.util.PubUtil;

import com.alibaba.fastjson.parser.deserializer.PropertyProcessable;
import com.alibaba.fastjson.serializer.JSONSerializable;
import com.alibaba.fastjson.serializer.JSONSerializer;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 聚合Entity Object
 */
public abstract class AggregatedEO implements Cloneable, JSONSerializable, PropertyProcessable {

    /**
     * 获取主表Class
     * @param <P>
     * @return
     */
    public abstract <P extends BaseEO> Class getParentEOClass();

    /**
     * 获取子表Class数组
     * @param <S>
     * @return
     */
    public abstract <S extends SonEO> Class[] getChildEOClasses();

    /**
     * 设置父表对象
     * @param parentEO
     * @param <P>
     */
    public abstract <P extends BaseEO> void setParentEO(P parentEO);

    /**
     * 获取父表对象
     * @param <P>
     * @return
     */
    public abstract <P extends BaseEO> P getParentEO();

    /**
     * 设置子表对象集合
     * @param childrenEO
     * @param <S>
     */
    public abstract <S extends SonEO> void setChildrenEO(List<S> childrenEO);

    /**
     * 获取子表对象集合
     * @return
     * @param <S>
     */
    public abstract <S extends SonEO> List<S> getChildrenEO();

    /**
     * 克隆对象，父表及各子表数据逐个克隆；失败时返回null
     * @return
     */
    @Override
    public AggregatedEO clone()
    {
        // Needs a public no-argument constructor on the concrete class; any failure is caught and
        // yields null. A null parent stays null in the copy.
        try {
            AggregatedEO newAggEO = this.getClass().newInstance();
            newAggEO.setParentEO(getParentEO() == null ? null : getParentEO().clone());

            // Multi-table aggregates throw on getChildrenEO, so their children are copied table by
            // table.
            if(this instanceof  MultiChildrenAggregatedEO)
            {//多子表聚合类也包括子子表
                String[] tabCodes = ((MultiChildrenAggregatedEO)this).getTableCodes();
                for(String tabCode : tabCodes){
                    List<SonEO> oldBodyEOs = ((MultiChildrenAggregatedEO) this).getTableEOs(tabCode);
                    ((MultiChildrenAggregatedEO) newAggEO).setTableEOs(tabCode, cloneBodyEOs(oldBodyEOs));
                }
            }
            else
            {
                newAggEO.setChildrenEO(cloneBodyEOs(getChildrenEO()));
            }
            return newAggEO;
        }catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 克隆子表对象集合，集合为空时返回null
     * @param oldBodyEOs
     * @return
     */
    private <S extends SonEO> List<S> cloneBodyEOs(List<S> oldBodyEOs) throws Exception
    {
        // An empty or null list clones to null, not to an empty list.
        if(PubUtil.isEmpty(oldBodyEOs))
            return null;

        List<S> newBodyEOs = new ArrayList<>();
        for(S item : oldBodyEOs){
            // Each item is cloned through its own type, so a ChildSubEO also copies its
            // sub-children; any other SonEO aborts the whole clone.
            if(item instanceof ChildSubEO)
            {
                newBodyEOs.add((S)((ChildSubEO)item).clone());
            }
            else if(item instanceof BaseEO)
            {
                newBodyEOs.add((S)((BaseEO)item).clone());
            }
            else
                throw new CloneNotSupportedException("不支持的clone对象类型："+item.getClass().getName());
        }
        return newBodyEOs;
    }

    /**
     * fastjson 序列化
     * @param jsonSerializer
     * @param object
     * @param fieldType
     * @param features
     * @throws IOException
     */
    @Override
    public void write(JSONSerializer jsonSerializer, Object object, Type fieldType, int features) throws IOException {
        // Ignores the passed object and field type and always writes this instance with its
        // runtime class.
        AggregatedEOCodec.instance.write( jsonSerializer,  this, null,  this.getClass(),  features);
    }

    /**
     * fastjson 反序列化类型申明
     * @param fieldName 非具体字段，而是聚合类中的不同角色，例如：父表、子表、子子表
     * @return Type 反序列化所需类型
     */
    @Override
    public Type getType(String fieldName)
    {
        if ("head".equalsIgnoreCase(fieldName))
            return getParentEOClass();

        if ("body".equalsIgnoreCase(fieldName)) {
            // Only the first child class is used; for child class X the returned type is X[], so
            // fastjson parses "body" into that element type.
            Class voCls = getChildEOClasses()[0];
            return Array.newInstance(voCls, 0).getClass();
        }
        return null;
    }

    /**
     * fastjson 反序列化后设置属性值
     * @param fieldName
     * @param value
     */
    @Override
    public void apply(String fieldName, Object value)
    {
        if ("head".equalsIgnoreCase(fieldName)) {
            setParentEO((BaseEO)value);
        }
        else if ("body".equalsIgnoreCase(fieldName)){
            // The array from getType is wrapped by Arrays.asList, so the child list is fixed-size:
            // add and remove throw.
            setChildrenEO(Arrays.asList((SonEO[])value));
        }
    }
}
