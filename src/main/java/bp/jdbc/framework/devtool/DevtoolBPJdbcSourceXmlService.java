/*
 * Reads data source entries from an XML file through XmlManagerService, with the path, root name,
 * id field and encoding defaults taken from the annotation; BPJdbcDevTool sets the path and
 * encoded flag on each instance it creates.
 */
package bp.jdbc.framework.devtool;

import bp.jdbc.framework.DataSourceVO;
import bp.pub.util.xml.XmlManagerException;
import bp.xml.annotation.x.XmlManagerConfiguration;
import bp.xml.service.manager.XmlManagerService;

import java.util.ArrayList;
import java.util.List;

/**
 * BPJdbc数据源文件读取服务
 */
@XmlManagerConfiguration(
        path = "classpath:bp-jdbc-datasource.xml",
        rootName = "DataSourceManager",
        idField = "xid",
        autoGenerateId = true,
        encoded = true,
        fields = {"password"}
)
public class DevtoolBPJdbcSourceXmlService extends XmlManagerService<DataSourceVO> {

    // A missing file gives an empty list rather than an error, and a read failure is rethrown
    // unchecked with its cause kept.
    public List<DataSourceVO> getAll() {
        if (!existsFile()) {
            return new ArrayList<>();
        } else {
            try {
                return getList();
            } catch (XmlManagerException e) {
                throw new RuntimeException("加载数据源配置文件异常", e);
            }
        }
    }

    // Names come in the order getAll returns the entries.
    public List<String> getAllDsNames(){
        List<String> list = new ArrayList<>();
        getAll().forEach(e->{
            list.add(e.getName());
        });
        return list;
    }

}
