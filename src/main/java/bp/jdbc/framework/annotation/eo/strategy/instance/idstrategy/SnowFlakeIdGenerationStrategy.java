/*
 * Produces Long ids from a snowflake generator chosen by data-source store name. The first call
 * for a store reads that store's data-center and machine ids from BPJdbcContext. The generator is
 * then cached in a static map shared by every instance of this class, and later calls for that
 * store reuse it.
 */
package bp.jdbc.framework.annotation.eo.strategy.instance.idstrategy;

import bp.jdbc.framework.annotation.eo.strategy.IdGenerationStrategy;
import bp.jdbc.framework.context.BPJdbcContext;
import bp.jdbc.framework.context.BPJdbcProperties;
import bp.pub.ids.SnowFlakeIdGenerator;

import java.util.concurrent.ConcurrentHashMap;

public class SnowFlakeIdGenerationStrategy implements IdGenerationStrategy {

    /**
     * Keyed by store name; the shown code only adds entries and never removes them.
     */
    private static final ConcurrentHashMap<String,SnowFlakeIdGenerator> instanceMap = new ConcurrentHashMap<>();

    @Override
    public Long getNextId(Object... params) {
        // params[0] must be the store name. A missing argument throws NullPointerException, and a
        // non-String first argument fails the cast.
        if (params == null || params.length == 0) {
            throw new NullPointerException("参数dsStoreName必须提供");
        }
        String dsStoreName = (String) params[0];

        // Properties are consulted only when no generator is cached yet, so an unknown store
        // throws IllegalArgumentException and caches nothing.
        if (!instanceMap.containsKey(dsStoreName)){
            BPJdbcProperties bpJdbcProperties = BPJdbcContext.getInstance().getBPJdbcProperties(dsStoreName);
            if (bpJdbcProperties == null){
                throw new IllegalArgumentException("数据源仓库["+dsStoreName+"]不存在");
            }

            instanceMap.put(dsStoreName, SnowFlakeIdGenerator.getInstance(bpJdbcProperties.getSnowFlakeDataCenterId(),bpJdbcProperties.getSnowFlakeMachineId()));
        }

        return instanceMap.get(dsStoreName).getNextId();
    }

    @Override
    public int length() {
        // The values 18 and Long.class describe the ids getNextId returns.
        return 18;
    }

    @Override
    public String memo() {
        return "18位long类型";
    }

    @Override
    public Class javaType() {
        return Long.class;
    }
}
