package bp.jdbc.framework.context;

import bp.jdbc.framework.DataSourceVO;
import bp.pub.util.xml.XmlManagerException;
import bp.xml.annotation.x.XmlManagerConfiguration;
import bp.xml.service.manager.XmlManagerService;

import java.util.ArrayList;
import java.util.List;

@XmlManagerConfiguration(
        path = "classpath:bp-jdbc-datasource.xml",
        rootName = "DataSourceManager",
        idField = "xid",
        autoGenerateId = true,
        encoded = true,
        fields = {"password"}
)
public class BPJdbcSourceXmlService extends XmlManagerService<DataSourceVO> {
    // A missing file gives an empty list instead of an error; a read failure is rethrown unchecked
    // with the cause kept.
    public List<DataSourceVO> getAll() {
        if (!existsFile()) {
            return new ArrayList<>();
        }
        try {
            return getList();
        } catch (XmlManagerException e) {
            throw new RuntimeException("加载数据源配置文件异常", e);
        }
    }

    // Names come in file order with duplicates kept, and the list is empty when the file is
    // absent.
    public List<String> getAllDsNames() {
        List<String> list = new ArrayList<>();
        getAll().forEach(dataSourceVO -> list.add(dataSourceVO.getName()));
        return list;
    }
}
