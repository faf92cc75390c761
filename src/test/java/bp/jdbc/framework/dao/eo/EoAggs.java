package bp.jdbc.framework.dao.eo;

import bp.jdbc.framework.annotation.eo.ChildSubParentIdField;
import bp.jdbc.framework.annotation.eo.IdField;
import bp.jdbc.framework.annotation.eo.ParentIdField;
import bp.jdbc.framework.annotation.eo.TableName;
import bp.jdbc.framework.dao.itf.AggregatedEODao;
import bp.jdbc.framework.entityobject.*;

import java.util.ArrayList;
import java.util.List;

/** A caller's aggregates: head eo_head, lines eo_line, notes eo_note, sub-rows eo_sub and eo_sub2 under a line. */
public final class EoAggs {
    public static final String[] DDL = {
            "CREATE TABLE eo_head (id INT AUTO_INCREMENT PRIMARY KEY, title VARCHAR(20))",
            "CREATE TABLE eo_line (id INT AUTO_INCREMENT PRIMARY KEY, head_id INT, item VARCHAR(20))",
            "CREATE TABLE eo_note (id INT AUTO_INCREMENT PRIMARY KEY, head_id INT, text VARCHAR(20))",
            "CREATE TABLE eo_sub (id INT AUTO_INCREMENT PRIMARY KEY, head_id INT, line_id INT, part VARCHAR(20))",
            "CREATE TABLE eo_sub2 (id INT AUTO_INCREMENT PRIMARY KEY, head_id INT, line_id INT, part VARCHAR(20))"};
    public static final String DROP = "DROP TABLE IF EXISTS eo_head, eo_line, eo_note, eo_sub, eo_sub2";

    @TableName("eo_head")
    public static class Head extends BaseEO {
        @IdField
        public Integer id;
        public String title;
    }

    @TableName("eo_line")
    public static class Line extends BaseEO {
        @IdField
        public Integer id;
        @ParentIdField
        public Integer headId;
        public String item;
    }

    @TableName("eo_note")
    public static class Note extends BaseEO {
        @IdField
        public Integer id;
        @ParentIdField
        public Integer headId;
        public String text;
    }

    @TableName("eo_sub")
    public static class Sub extends BaseEO {
        @IdField
        public Integer id;
        @ParentIdField
        public Integer headId;
        @ChildSubParentIdField
        public Integer lineId;
        public String part;
    }

    @TableName("eo_sub2")
    public static class Sub2 extends Sub {
    }

    /** Head with one list of lines. */
    public static class Agg extends AggregatedEO {
        public Head head;
        public List<SonEO> body = new ArrayList<>();

        public Class getParentEOClass() { return Head.class; }
        public Class[] getChildEOClasses() { return new Class[]{Line.class}; }
        public <P extends BaseEO> void setParentEO(P p) { head = (Head) p; }
        public <P extends BaseEO> P getParentEO() { return (P) head; }
        public <S extends SonEO> void setChildrenEO(List<S> c) { body = (List<SonEO>) c; }
        public <S extends SonEO> List<S> getChildrenEO() { return (List<S>) body; }
    }

    /** A line with its sub-rows. */
    public static class LineSub extends ChildSubEO {
        public Line line;
        public List<BaseEO> subs = new ArrayList<>();

        public Class getParentEOClass() { return Line.class; }
        public Class[] getChildEOClasses() { return new Class[]{Sub.class}; }
        public void setParentEO(BaseEO p) { line = (Line) p; }
        public BaseEO getParentEO() { return line; }
        public void setChildEOs(List<BaseEO> c) { subs = c; }
        public List<BaseEO> getChildEOs() { return subs; }
    }

    /** A line that does not name its head's key. */
    @TableName("eo_line")
    public static class OrphanLine extends BaseEO {
        @IdField
        public Integer id;
        public String item;
    }

    /** Head with lines that lack @ParentIdField. */
    public static class OrphanAgg extends Agg {
        public Class[] getChildEOClasses() { return new Class[]{OrphanLine.class}; }
    }

    /** Head with lines that have sub-rows. */
    public static class SubAgg extends Agg {
        public Class[] getChildEOClasses() { return new Class[]{LineSub.class}; }
    }

    /** A line with sub-rows in two tables. */
    public static class MultiSub extends MultiChildrenSubEO {
        public Line line;

        public String[] getTableCodes() { return new String[]{"subs", "subs2"}; }
        public String[] getTableMemos() { return getTableCodes(); }
        public Class getParentEOClass() { return Line.class; }
        public Class[] getChildEOClasses() { return new Class[]{Sub.class, Sub2.class}; }
        public void setParentEO(BaseEO p) { line = (Line) p; }
        public BaseEO getParentEO() { return line; }
    }

    /** Head with lines (each with two sub-tables) and notes. */
    public static class MultiAgg extends MultiChildrenAggregatedEO {
        public Head head;

        public String[] getTableCodes() { return new String[]{"lines", "notes"}; }
        public String[] getTableMemos() { return getTableCodes(); }
        public Class getParentEOClass() { return Head.class; }
        public Class[] getChildEOClasses() { return new Class[]{MultiSub.class, Note.class}; }
        public <P extends BaseEO> void setParentEO(P p) { head = (Head) p; }
        public <P extends BaseEO> P getParentEO() { return (P) head; }
    }

    public interface AggDao extends AggregatedEODao<Agg> {
    }

    public interface OrphanAggDao extends AggregatedEODao<OrphanAgg> {
    }

    public interface SubAggDao extends AggregatedEODao<SubAgg> {
    }

    public interface MultiAggDao extends AggregatedEODao<MultiAgg> {
    }
}
