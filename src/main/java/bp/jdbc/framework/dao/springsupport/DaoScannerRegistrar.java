/*
 * Entry point for an EnableDaoScan import. It reads the basePackages attribute from the importing
 * class's annotation and hands scanning and registration to a DaoRegistrar built with those
 * packages.
 */
package bp.jdbc.framework.dao.springsupport;

import bp.jdbc.framework.dao.annotation.springsupport.EnableDaoScan;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.type.AnnotationMetadata;

public class DaoScannerRegistrar implements ImportBeanDefinitionRegistrar {
    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
        // 读取注解属性
        AnnotationAttributes attributes = AnnotationAttributes
                .fromMap(importingClassMetadata.getAnnotationAttributes(EnableDaoScan.class.getName()));

        // 获取注解中的包名
        String[] basePackages = attributes.getStringArray("basePackages");

        // 扫描指定包中的 Dao 接口并注册 FactoryBean
        DaoRegistrar daoRegistrar = new DaoRegistrar(basePackages);
        // The metadata and registry are passed straight through, so every DAO bean lands in the
        // registry of the context that performed the import.
        daoRegistrar.registerBeanDefinitions(importingClassMetadata,registry);
    }

}
