/*
 * Marks an object as new data; isNew is left out of fastjson serialization.
 */
package bp.jdbc.framework.entityobject.features;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 新数据的标识接口
 * 
 */
public interface NewData
{
	@JSONField(serialize = false)
	boolean isNew();
}
