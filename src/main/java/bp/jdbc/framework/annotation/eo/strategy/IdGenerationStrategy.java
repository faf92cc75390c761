package bp.jdbc.framework.annotation.eo.strategy;

/** 主键ID生成策略 */
public interface IdGenerationStrategy {

    /**
     * 生成id
     * @param params 创建id的参数
     * @return id
     */
    <T> T getNextId(Object... params);

    /**
     * id长度
     * @return id长度
     */
    int length();

    /**
     * 主键ID生成策略描述文档
     * @return 描述
     */
    String memo();

    /**
     * id所对应的java类型
     * @return id类型，如果是自动增长或者由开发者自己设置则返回null
     */
    Class javaType();
}
