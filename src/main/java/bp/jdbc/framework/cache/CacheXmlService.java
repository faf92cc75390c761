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
            // Within one area, definitions sort by order only. Areas sort by name, so the
            // comparison is consistent both ways.
            list.sort((o1, o2) -> o1.getCacheName().equals(o2.getCacheName()) ? o1.getOrder() - o2.getOrder() : o1.getCacheName().compareTo(o2.getCacheName()));
            return list;
        } catch (XmlManagerException e) {
            throw new RuntimeException("加载数据源配置文件异常", e);
        }
    }
}
