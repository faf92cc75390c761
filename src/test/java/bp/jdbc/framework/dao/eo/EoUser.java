package bp.jdbc.framework.dao.eo;

import bp.jdbc.framework.annotation.eo.*;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.jdbc.framework.util.Record;
import bp.pub.lang.BPBoolean;
import bp.pub.lang.BPDate;
import bp.pub.lang.BPDateTime;

/** A caller's EO over eo_user with every field annotation BaseDao reads. */
@TableName("eo_user")
@EnableRecord
public class EoUser extends BaseEO {
    public static final String DDL = "CREATE TABLE eo_user (id INT AUTO_INCREMENT PRIMARY KEY, user_name VARCHAR(40),"
            + " age INT, sort_no INT, status VARCHAR(10), active VARCHAR(5), birthday DATE, delete_flag INT, update_time DATETIME)";
    @IdField
    public Integer id;
    public String userName;
    public Integer age;
    @OrderField(isDesc = true)
    public Integer sortNo;
    @DefaultValue("new")
    public String status;
    @BPBooleanProperty(trueValue = "true", falseValue = "false")
    public BPBoolean active = new BPBoolean(true);
    @BPDateProperty
    public BPDate birthday = new BPDate(java.sql.Date.valueOf("2024-12-30"));
    @EnableLogicDelete
    public Integer deleteFlag;
    @EnableTimestamp
    public BPDateTime updateTime;
    @NonTableField
    public String note;
    private Record record = new Record();

    public EoUser() {
    }

    public EoUser(String userName, int age, int sortNo) {
        this.userName = userName;
        this.age = age;
        this.sortNo = sortNo;
    }

    public Record getRecord() {
        return record;
    }

    public void setRecord(Record record) {
        this.record = record;
    }
}
