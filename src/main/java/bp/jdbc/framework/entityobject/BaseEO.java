/*
 * Base entity object that adds primary-key, state and new-record handling to the reflective
 * attribute access of BaseVO. The id field name comes from EOUtil.getJavaIdFieldName for the
 * concrete class, and getPrimaryKey, setPrimaryKey, isNew and equalsById all look the key up
 * through it. Each instance is filled from EOUtil's default-value map for its class when it is
 * constructed.
 */
package bp.jdbc.framework.entityobject;

import bp.jdbc.framework.annotation.eo.EOUtil;
import bp.jdbc.framework.annotation.eo.NonTableField;
import bp.jdbc.framework.entityobject.features.NewData;
import bp.jdbc.framework.entityobject.features.PrimaryKey;
import bp.pub.util.BeanReflectUtil;
import bp.pub.util.PubUtil;
import bp.pub.valueobject.BaseVO;

import com.alibaba.fastjson.annotation.JSONField;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.Map;

/**
 * EO基类，所有的EO类继承它并声明主键属性
 */
public class BaseEO extends BaseVO implements PrimaryKey, EOState, NewData,SonEO {

    /**
     * 初始化赋予默认值（配置在字段属性中）
     */
    public BaseEO()
    {
        // This runs inside the base constructor, so subclass field initializers run afterwards and
        // can overwrite defaults set here.
        setDefaultValue(this);
    }

    /**
     * Not written to JSON and marked as not a table column; it starts as NORMAL (-1).
     */
    @Schema(description = "eo状态", example = "eo状态：请查阅bp.jdbc.framework.entityobject.EOState")
    @JSONField(serialize = false)
    @NonTableField
    private Integer eoState = EOState.NORMAL;

    @Override
    public Integer getEoState() {
        return this.eoState;
    }

    @Override
    public void setEoState(Integer eoState) {
        this.eoState = eoState;
    }

    @Override
    @Schema(hidden = true)
    @JSONField(serialize = false)
    public Serializable getPrimaryKey() {
        return (Serializable) BeanReflectUtil.getValue(EOUtil.getJavaIdFieldName(this.getClass()),this);
    }

    @Override
    @Schema(hidden = true)
    public void setPrimaryKey(Serializable pkValue) {
        this.setAttributeValue(EOUtil.getJavaIdFieldName(this.getClass()), pkValue);
    }

    @Override
    @Schema(hidden = true)
    @JSONField(serialize = false)
    public boolean isNew(){
        // A record counts as new when PubUtil.isEmpty holds for its key, for example a null id.
        return PubUtil.isEmpty(this.getPrimaryKey());
    }

    @Override
    public BaseEO clone()
    {
        return (BaseEO)super.clone();
    }

    /**
     * 使用Id比较两个EO对象
     * 。根据主键ID比较属性值是否相等，任一主键为空时返回false
     * @param eo
     * @return
     */
    public boolean equalsById(BaseEO eo){
        // Classes must match exactly, so comparing a subclass with its parent class throws
        // EOException. A null argument throws NullPointerException here.
        if(this.getClass() != eo.getClass())
            throw new EOException("比较的两个EO对象类型必须一致！【"+this.getClass().getName()+"】<->【"+eo.getClass().getName()+"】");

        Serializable selfId = (Serializable)this.getAttributeValue(EOUtil.getJavaIdFieldName(this.getClass()));
        Serializable otherId = (Serializable)eo.getAttributeValue(EOUtil.getJavaIdFieldName(eo.getClass()));

        // Two records that both lack an id are never equal by id.
        if (PubUtil.isEmpty(selfId) || PubUtil.isEmpty(otherId))
            return false;

        return selfId.equals(otherId);
    }

    private <T extends BaseEO> void setDefaultValue(T eo)
    {
        Map<String,Object> defaults = EOUtil.getEODefaultValueMap(eo.getClass());
        for(String attribute : defaults.keySet()){
            // Only empty attributes get a default; values that are already set keep theirs.
            if(PubUtil.isEmpty(eo.getAttributeValue(attribute)))
                eo.setAttributeValue(attribute,defaults.get(attribute));
        }
    }
}
