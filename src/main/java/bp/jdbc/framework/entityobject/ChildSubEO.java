/*
 * Abstract middle level of an aggregate: one child-table record, called the parent here, that owns
 * a list of grandchild BaseEO records. clone builds a new instance of the concrete class through
 * its no-argument constructor, then clones the child record and each grandchild. JSON writing is
 * passed to ChildSubEOCodec. For reading, fastjson's PropertyProcessable hooks are used: getType
 * names the type to parse for the "child" and "childSub" keys, and apply stores the parsed value.
 */
package bp.jdbc.framework.entityobject;

import bp.json.serializer.fastjson.ChildSubEOCodec;
import bp.pub.util.PubUtil;

import com.alibaba.fastjson.parser.deserializer.PropertyProcessable;
import com.alibaba.fastjson.serializer.JSONSerializable;
import com.alibaba.fastjson.serializer.JSONSerializer;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 子子表Entity Object抽象基类
 */
public abstract class ChildSubEO implements SonEO, Serializable, Cloneable,JSONSerializable, PropertyProcessable{

    /**
     * 获取子表Class
     * @param <P>
     * @return
     */
    public abstract <P extends BaseEO> Class getParentEOClass();

    /**
     * 获取子子表Class数组
     * @param <B>
     * @return
     */
    public abstract <B extends BaseEO> Class[] getChildEOClasses();

    /**
     * 设置子表对象(只一个)
     * @param parentEO
     */
    public abstract void setParentEO(BaseEO parentEO);

    /**
     * 获取子表对象
     * @return
     */
    public abstract BaseEO getParentEO();

    /**
     * 设置子子表对象集合
     * @param childrenEO
     */
    public abstract void setChildEOs(List<BaseEO> childrenEO);

    /**
     * 获取子子表对象集合
     * @return
     */
    public abstract List<BaseEO> getChildEOs();

    /**
     * 克隆对象，子表及子子表数据逐个克隆；实例化失败时返回null
     * @return
     */
    @Override
    public ChildSubEO clone()
    {
        ChildSubEO newSubEO = null;
        try {
            // Needs an accessible no-argument constructor. If instantiation fails, the stack trace
            // is printed and null is returned.
            newSubEO = this.getClass().newInstance();
        }catch (InstantiationException e){
            e.printStackTrace();
            return null;
        }catch (IllegalAccessException e){
            e.printStackTrace();
            return null;
        }
        // A null parent stays null; unlike AggregatedEO.clone, exceptions from here on are not
        // caught.
        newSubEO.setParentEO(getParentEO() == null ? null : getParentEO().clone());//子表数据

        List<BaseEO> oldBodyEOs = getChildEOs();
        // A null or empty grandchild list leaves the copy's list as its constructor left it.
        if(PubUtil.isEmpty(oldBodyEOs))
            return newSubEO;//返回子表一个实例，不填充子子表数据

        //填充子子表数据
        List<BaseEO> newBodyEOs = new ArrayList<>();
        for(int i = 0; i< oldBodyEOs.size(); i++){
            // Each grandchild goes through its own clone method; a null element throws
            // NullPointerException.
            newBodyEOs.add(oldBodyEOs.get(i).clone());
        }
        newSubEO.setChildEOs(newBodyEOs);
        return newSubEO;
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
        // Passes this and this.getClass() and ignores the object and fieldType that fastjson
        // supplies.
        ChildSubEOCodec.instance.write( jsonSerializer,  this, null,  this.getClass(),  features);
    }

    /**
     * fastjson 反序列化类型申明
     * @param fieldName 非具体字段，而是聚合类中的不同角色，例如：父表、子表、子子表
     * @return Type 反序列化所需类型
     */
    @Override
    public Type getType(String fieldName)
    {
        // Keys are matched ignoring case, so "CHILD" is treated like "child".
        if ("child".equalsIgnoreCase(fieldName)) {
            return getParentEOClass();
        }
        if ("childSub".equalsIgnoreCase(fieldName)) {
            // Only the first grandchild class is used, and fastjson is asked for an array of it,
            // e.g. Foo[] for class Foo. An empty class array throws
            // ArrayIndexOutOfBoundsException.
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
        if ("child".equalsIgnoreCase(fieldName)) {
            setParentEO((BaseEO)value);
        }
        else if ("childSub".equalsIgnoreCase(fieldName)) {
            // Arrays.asList wraps the parsed array in a fixed-size list, so a later add or remove
            // on it throws UnsupportedOperationException.
            setChildEOs(Arrays.asList((BaseEO[])value));
        }
    }

}
