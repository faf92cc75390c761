package bp.jdbc.framework.dao.springsupport;

import bp.jdbc.framework.dao.annotation.springsupport.Dao;
import bp.jdbc.framework.dao.itf.AggregatedEODao;
import bp.jdbc.framework.dao.itf.BaseEODao;

import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.core.type.filter.TypeFilter;

/**
 * Finds the Dao interfaces for @EnableDaoScan: interfaces marked @Dao that extend BaseEODao or
 * AggregatedEODao, in the given packages. Package patterns are Ant-style, e.g. "bp.**.dao"
 * covers every package named dao under bp and the packages below it.
 */
public class DaoScanner {

    public static Set<BeanDefinition> scan(String... basePackages) {
        TypeFilter daoAnnotation = new AnnotationTypeFilter(Dao.class);
        TypeFilter baseEODao = new AssignableTypeFilter(BaseEODao.class);
        TypeFilter aggregatedEODao = new AssignableTypeFilter(AggregatedEODao.class);

        // Only interfaces are candidates; Spring's default accepts concrete classes only.
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false) {
            @Override
            protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition) {
                return beanDefinition.getMetadata().isInterface();
            }
        };
        provider.addIncludeFilter((reader, factory) -> daoAnnotation.match(reader, factory)
                && (baseEODao.match(reader, factory) || aggregatedEODao.match(reader, factory)));

        Set<BeanDefinition> daoDefinitions = new LinkedHashSet<>();
        for (String basePackage : basePackages) {
            daoDefinitions.addAll(provider.findCandidateComponents(basePackage));
        }
        return daoDefinitions;
    }
}
