package bp.jdbc.framework.paramtype;

import java.io.Serializable;

/**
 * 类型
 * 
 */
public class SQLParamType implements Serializable
{

}
