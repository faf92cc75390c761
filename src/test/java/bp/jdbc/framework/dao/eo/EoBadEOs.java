package bp.jdbc.framework.dao.eo;

import bp.jdbc.framework.annotation.eo.IdField;
import bp.jdbc.framework.annotation.eo.TableName;
import bp.jdbc.framework.entityobject.BaseEO;

/** EOs that BaseEOChecker refuses. */
public final class EoBadEOs {
    public static class NoTable extends BaseEO {
        @IdField
        public Integer id;
    }

    @TableName("eo_bad")
    public static class TwoIds extends BaseEO {
        @IdField
        public Integer id;
        @IdField
        public Integer other;
    }

    @TableName("eo_bad")
    public static class NoId extends BaseEO {
        public Integer id;
    }

    @TableName("eo_bad")
    public static class PrimitiveId extends BaseEO {
        @IdField
        public int id;
    }
}
