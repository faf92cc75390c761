package bp.jdbc.framework.cache;

import bp.pub.util.xml.XmlManagerException;
import bp.xml.annotation.x.XmlManagerConfiguration;
import bp.xml.service.manager.XmlManagerService;

import java.util.Collections;
import java.util.List;

/**
 * 区域XML管理类
 *
 **/
@XmlManagerConfiguration(path = "classpath:bp-jdbc-cache-tables.xml",
        rootName = "CacheManager",idField = "id",autoGenerateId = true)
public class CacheXmlService extends XmlManagerService<CacheDefineVO> {
    public List<CacheDefineVO> getAll() {
        // No config file means no definitions. The list is immutable, so callers must not add to
        // it.
        if(!existsFile()){
            return Collections.EMPTY_LIST;
        }
        try {

            List<CacheDefineVO> list = this.getList();
            // Within one area, definitions sort by order only. Across areas, 1000 is added to the
            // difference: orders 5 and 3 in different areas give 1002.
            list.sort((o1, o2) -> (o1.getCacheName().equals(o2.getCacheName()) ? 0 : 1000) + (o1.getOrder() - o2.getOrder()));
            return list;
        } catch (XmlManagerException e) {
            throw new RuntimeException("加载数据源配置文件异常", e);
        }
    }
}
