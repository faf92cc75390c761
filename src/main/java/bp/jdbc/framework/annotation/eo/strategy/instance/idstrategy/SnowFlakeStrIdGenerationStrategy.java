/*
 * Produces snowflake ids as Strings, chosen per data-source store name. The first call for a store
 * reads its data-center and machine ids from BPJdbcContext and caches the generator in this
 * class's own static map. That map is separate from SnowFlakeIdGenerationStrategy's cache, and
 * later calls reuse it.
 */
package bp.jdbc.framework.annotation.eo.strategy.instance.idstrategy;

import bp.jdbc.framework.annotation.eo.strategy.IdGenerationStrategy;
import bp.jdbc.framework.context.BPJdbcContext;
import bp.jdbc.framework.context.BPJdbcProperties;
import bp.pub.ids.SnowFlakeIdGenerator;

import java.util.concurrent.ConcurrentHashMap;

public class SnowFlakeStrIdGenerationStrategy implements IdGenerationStrategy {

    /**
     * Keyed by store name; the shown code only adds entries and never removes them.
     */
    private static final ConcurrentHashMap<String, SnowFlakeIdGenerator> instanceMap = new ConcurrentHashMap<>();

    @Override
    public String getNextId(Object... params) {
        // params[0] must be the store name. A missing argument throws NullPointerException, and a
        // non-String first argument fails the cast.
        if (params == null || params.length == 0) {
            throw new NullPointerException("参数dsStoreName必须提供");
        }
        String dsStoreName = (String) params[0];

        // An unknown store throws IllegalArgumentException before anything is cached.
        if (!instanceMap.containsKey(dsStoreName)){
            BPJdbcProperties bpJdbcProperties = BPJdbcContext.getInstance().getBPJdbcProperties(dsStoreName);
            if (bpJdbcProperties == null){
                throw new IllegalArgumentException("数据源仓库["+dsStoreName+"]不存在");
            }

            instanceMap.put(dsStoreName, SnowFlakeIdGenerator.getInstance(bpJdbcProperties.getSnowFlakeDataCenterId(),bpJdbcProperties.getSnowFlakeMachineId()));
        }

        // The generator's value is turned into text with toString, which is the only step that
        // differs from the Long strategy.
        return instanceMap.get(dsStoreName).getNextId().toString();
    }

    @Override
    public int length() {
        return 18;
    }

    @Override
    public String memo() {
        return "18位字符串";
    }

    @Override
    public Class javaType() {
        return String.class;
    }
}
