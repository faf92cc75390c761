package bp.jdbc.framework.entityobject;

/**
 * EO 拓展接口
 */
public interface SonEO {
}
