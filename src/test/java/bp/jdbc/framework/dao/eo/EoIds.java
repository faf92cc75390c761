package bp.jdbc.framework.dao.eo;

import bp.jdbc.framework.annotation.eo.EnableTimestamp;
import bp.jdbc.framework.annotation.eo.IdField;
import bp.jdbc.framework.annotation.eo.TableName;
import bp.jdbc.framework.annotation.eo.strategy.instance.idstrategy.*;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.pub.lang.BPDateTime;

/** One EO per framework-made id strategy, all over eo_ids. */
public final class EoIds {
    public static final String DDL = "CREATE TABLE eo_ids (id VARCHAR(40) PRIMARY KEY, name VARCHAR(20), update_time DATETIME)";

    @TableName("eo_ids")
    public static class Named extends BaseEO {
        public String name;
    }

    public static class SetId extends Named {
        @IdField(SetIdGenerationStrategy.class)
        public String id;
    }

    public static class Stamped extends SetId {
        @EnableTimestamp
        public BPDateTime updateTime;
    }

    public static class UuId extends Named {
        @IdField(UUIdGenerationStrategy.class)
        public String id;
    }

    public static class UuIdVariety extends Named {
        @IdField(UUIdVarietyGenerationStrategy.class)
        public String id;
    }

    public static class SnowFlake extends Named {
        @IdField(SnowFlakeIdGenerationStrategy.class)
        public Long id;
    }

    public static class SnowFlakeStr extends Named {
        @IdField(SnowFlakeStrIdGenerationStrategy.class)
        public String id;
    }
}
