/*
 * Status codes for an EO's data, read and written through getEoState and setEoState. BaseEO starts
 * every record at NORMAL.
 */
package bp.jdbc.framework.entityobject;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "EO数据状态")
public interface EOState {
    @Schema(description = "默认，不处理")
    int NORMAL = -1;

    @Schema(description = "更新全部字段")
    int UPDATE = 0;

    @Schema(description = "仅更新非空字段")
    int UPDATE_NOT_BLANK_FIELD = 4;

    @Schema(description = "新增")
    int ADD = 1;

    @Schema(description = "删除")
    int DELETE = 2;

    Integer getEoState();

    void setEoState(Integer eoState);
}
