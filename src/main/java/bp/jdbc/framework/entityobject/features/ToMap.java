/*
 * Declares conversion to a String-keyed Map, with toMap left out of fastjson serialization.
 */
package bp.jdbc.framework.entityobject.features;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Map;

/**
 * 可以转为Map的数据结构接口
 * 
 */
public interface ToMap
{
	@JSONField(serialize = false)
	Map<String, Object> toMap();
}
