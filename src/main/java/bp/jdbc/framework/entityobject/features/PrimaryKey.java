/*
 * Declares the getter and setter for an object's Serializable primary key.
 */
package bp.jdbc.framework.entityobject.features;

import java.io.Serializable;

/**
 * 具有主键的EO接口
 */
public interface PrimaryKey
{
	void setPrimaryKey(Serializable key);

	Serializable getPrimaryKey();
}
