/*
 * Generates JDBC configuration files in a resources directory from a GenProperties, and converts a
 * data source XML between its encoded and plain forms. genDataSourceConfigFiles builds each file
 * name from a base name plus an optional profile suffix and resolves it with getResourcesFilePath.
 * It passes data sources to DevtoolBPJdbcSourceXmlService and cache definitions to
 * CacheXmlService, and builds the ehcache XML itself with dom4j. The encode and decode methods
 * pair two DevtoolBPJdbcSourceXmlService instances with opposite encoded flags, reading all
 * entries from one and saving them through the other.
 */
package bp.jdbc.framework.devtool;

import bp.jdbc.framework.DataSourceVO;
import bp.jdbc.framework.cache.CacheDefineVO;
import bp.jdbc.framework.cache.CacheXmlService;
import bp.jdbc.framework.devtool.vo.CacheProperty;
import bp.pub.util.XmlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.dom.DOMElement;
import org.dom4j.io.OutputFormat;

/**
 * 提升效率的小工具
 */
public class BPJdbcDevTool {

    /**
     * 生成配置文件（数据源xml和ehcache的xml）
     */
    public static void genDataSourceConfigFiles(GenProperties genProperties) {
        // Each generation step is gated by its own flag, and both flags default to true in
        // GenProperties.
        if (genProperties.isGenDataSourceConfigFile()) {
            DevtoolBPJdbcSourceXmlService bpJdbcSourceXmlService = new DevtoolBPJdbcSourceXmlService();
            // The encrypted flag decides whether the data source file is written in encoded form.
            bpJdbcSourceXmlService.setEncoded(genProperties.isEncrypted());
            DataSourceVO[] dataSourceVOS = genProperties.getDataSourceVOS();
            String datasourceFile = "bp-jdbc-datasource.xml";
            // A non-empty profile becomes a file name suffix, e.g. profile "dev" gives
            // bp-jdbc-datasource-dev.xml, while null or "" keeps the base name; the cache tables
            // and ehcache names follow the same rule.
            if (genProperties.getProfiles() != null && genProperties.getProfiles().length() > 0) {
                datasourceFile = "bp-jdbc-datasource-" + genProperties.getProfiles() + ".xml";
            }
            String dsPath = getResourcesFilePath(genProperties.getResourcesPath(), datasourceFile);
            bpJdbcSourceXmlService.setXmlFilePath(dsPath);
            // With no data sources supplied, a single mysql entry named platform is written
            // instead, so the generated file holds at least one data source.
            if (dataSourceVOS == null || dataSourceVOS.length == 0) {
                dataSourceVOS = new DataSourceVO[1];
                dataSourceVOS[0] = new DataSourceVO();
                dataSourceVOS[0].setName("platform");
                dataSourceVOS[0].setDbType("mysql");
                dataSourceVOS[0].setDriverClassName("com.mysql.jdbc.Driver");
                dataSourceVOS[0].setFieldConvertStrategy("bp.jdbc.framework.annotation.eo.strategy.instance.fieldconvertstrategy.CamelHumpFieldConvertStrategy");
                dataSourceVOS[0].setUsername("bp");
                dataSourceVOS[0].setUrl("jdbc:mysql://<主机名>:3306/<数据库名>?useUnicode=true&characterEncoding=utf-8");
            }
            bpJdbcSourceXmlService.saveArrayCover(dataSourceVOS);
            System.out.println(dsPath + " 新建成功！");
        }
        if (genProperties.isGenCacheConfigFile()) {
            CacheXmlService cacheXmlService = new CacheXmlService();
            // Without any CacheProperty, neither the cache tables file nor the ehcache file is
            // written, and only an error line goes to stderr.
            if (genProperties.getCacheProperties() != null && genProperties.getCacheProperties().length > 0) {
                String cacheFileName = "bp-jdbc-cache-tables.xml";
                if (genProperties.getProfiles() != null && genProperties.getProfiles().length() > 0) {
                    cacheFileName = "bp-jdbc-cache-tables-" + genProperties.getProfiles() + ".xml";
                }
                String cacheXmlServicePath = getResourcesFilePath(genProperties.getResourcesPath(), cacheFileName);
                cacheXmlService.setXmlFilePath(cacheXmlServicePath);
                // Definitions from all properties are flattened into one list in order; a property
                // whose definition array is null adds nothing here, though it still gets a cache
                // entry in the ehcache file below.
                List<CacheDefineVO> cacheDefines = new ArrayList<>();
                for (CacheProperty cacheProperty : genProperties.getCacheProperties()) {
                    if (cacheProperty.getCacheDefineVOs() != null) {
                        for (CacheDefineVO cacheDefineVO : cacheProperty.getCacheDefineVOs()) {
                            cacheDefines.add(cacheDefineVO);
                        }
                    }
                }
                cacheXmlService.saveListCover(cacheDefines);
                System.out.println(cacheXmlServicePath + " 新建成功！");
                String ehcacheFileName = "bp-jdbc-ehcache.xml";
                if (genProperties.getProfiles() != null && genProperties.getProfiles().length() > 0) {
                    ehcacheFileName = "bp-jdbc-ehcache-" + genProperties.getProfiles() + ".xml";
                }
                // Failures while building or writing the ehcache file are only printed, so the
                // cache tables file saved above stays in place and the method returns normally.
                try {
                    String ehcacheXmlPath = getResourcesFilePath(genProperties.getResourcesPath(), ehcacheFileName);
                    Document document = XmlUtil.getDocumentIfNonExistToNewCreate(ehcacheXmlPath, true);
                    document.setXMLEncoding("UTF-8");
                    // Setting a new root replaces whatever root the loaded or newly created
                    // document had, so the ehcache file is rebuilt on each run rather than merged.
                    document.setRootElement(new DOMElement("ehcache"));
                    document.getRootElement().add(new DOMElement("diskStore").addAttribute("path", "java.io.tmpdir"));
                    // Fixed defaults: 10000 in-memory elements, non-eternal, 120 seconds idle and
                    // live, overflow to disk.
                    document.getRootElement().add(new DOMElement("defaultCache").addAttribute("maxElementsInMemory", "10000").addAttribute("eternal", "false").addAttribute("timeToIdleSeconds", "120").addAttribute("timeToLiveSeconds", "120").addAttribute("overflowToDisk", "true"));
                    for (CacheProperty cacheProperty : genProperties.getCacheProperties()) {
                        // Booleans are written as the literal strings "true" and "false". Numbers
                        // are written through String.valueOf. Each definition gets a cache under the
                        // name the runtime looks up (cacheName::type); without definitions, the
                        // property's own name is used.
                        CacheDefineVO[] defines = cacheProperty.getCacheDefineVOs();
                        for (String name : defines == null ? new String[] {cacheProperty.getName()} : Arrays.stream(defines).map(CacheDefineVO::getFullCacheName).toArray(String[]::new)) {
                            document.getRootElement().add(new DOMElement("cache").addAttribute("name", name).addAttribute("maxElementsInMemory", String.valueOf(cacheProperty.getMaxElementsInMemory())).addAttribute("eternal", cacheProperty.isEternal() ? "true" : "false").addAttribute("timeToIdleSeconds", String.valueOf(cacheProperty.getTimeToIdleSeconds())).addAttribute("timeToLiveSeconds", String.valueOf(cacheProperty.getTimeToLiveSeconds())).addAttribute("overflowToDisk", cacheProperty.isOverflowToDisk() ? "true" : "false"));
                        }
                    }
                    XmlUtil.writeXml(document, ehcacheXmlPath, OutputFormat.createPrettyPrint());
                    System.out.println(ehcacheXmlPath + " 新建成功！");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                System.err.println("[BPJdbcDevTool] 请先设置CacheProperty！");
            }
        }
    }

    /**
     * Joins a directory and a file name: only the exact string "classpath" becomes the prefix
     * "classpath:", and any other path gets a "/" unless it already ends in "/" or "\". E.g.
     * "src/main/resources" and "a.xml" give "src/main/resources/a.xml". resourcesPath must not be
     * null, since equals is called on it.
     */
    private static String getResourcesFilePath(String resourcesPath, String fileName) {
        if (resourcesPath.equals("classpath")) {
            resourcesPath = resourcesPath + ":";
        } else if (!resourcesPath.endsWith("/") && !resourcesPath.endsWith("\\")) {
            resourcesPath = resourcesPath + "/";
        }
        return resourcesPath + fileName;
    }

    /**
     * 解密数据源xml
     */
    public static void decodeDataSourceXml(String sourcePath, String targetPath) {
        // Reads the source as encoded and saves every entry to the target unencoded; a missing
        // source file yields an empty list, and that empty list is what gets saved.
        DevtoolBPJdbcSourceXmlService bpJdbcSourceXmlService = new DevtoolBPJdbcSourceXmlService();
        bpJdbcSourceXmlService.setEncoded(true);
        bpJdbcSourceXmlService.setXmlFilePath(sourcePath);
        DevtoolBPJdbcSourceXmlService targetXmlService = new DevtoolBPJdbcSourceXmlService();
        targetXmlService.setXmlFilePath(targetPath);
        targetXmlService.setEncoded(false);
        targetXmlService.saveListCover(bpJdbcSourceXmlService.getAll());
    }

    /**
     * 加密数据源xml
     */
    public static void encodeDataSourceXml(String sourcePath, String targetPath) {
        // Mirror of decodeDataSourceXml: the source is read unencoded and the target is saved
        // encoded.
        DevtoolBPJdbcSourceXmlService bpJdbcSourceXmlService = new DevtoolBPJdbcSourceXmlService();
        bpJdbcSourceXmlService.setEncoded(false);
        bpJdbcSourceXmlService.setXmlFilePath(sourcePath);
        DevtoolBPJdbcSourceXmlService targetXmlService = new DevtoolBPJdbcSourceXmlService();
        targetXmlService.setXmlFilePath(targetPath);
        targetXmlService.setEncoded(true);
        targetXmlService.saveListCover(bpJdbcSourceXmlService.getAll());
    }

}
