/*
 * Turns scanned DAO interfaces into Spring bean definitions. registerBeanDefinitions asks
 * DaoScanner for candidates in basePackages and loads each one by class name. For each it
 * registers a definition whose bean class is DaoFactoryBean, carrying the interface as that
 * factory's daoInterface property.
 */
package bp.jdbc.framework.dao.springsupport;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.type.AnnotationMetadata;

@AllArgsConstructor
@Getter
@Setter
public class DaoRegistrar implements ImportBeanDefinitionRegistrar {
    private String[] basePackages;

    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
        Set<BeanDefinition> daoDefinitions = DaoScanner.scan(basePackages);
        for(BeanDefinition definition : daoDefinitions) {
            try {
                Class<?> daoInterface = Class.forName(definition.getBeanClassName());
                this.registerDaoBean(daoInterface, registry);
            } catch (ClassNotFoundException e) {
                // One candidate that cannot be loaded stops the whole registration, because the
                // checked exception is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
    }
    
    private void registerDaoBean(Class<?> daoInterface, BeanDefinitionRegistry registry) {
        // 创建 GenericBeanDefinition 来定义 Bean 的详细信息
        GenericBeanDefinition beanDefinition = new GenericBeanDefinition();
        // The bean class is the factory, not the interface, so Spring obtains the DAO from
        // DaoFactoryBean.getObject.
        beanDefinition.setBeanClass(DaoFactoryBean.class);
        beanDefinition.getPropertyValues().add("daoInterface", daoInterface);
        String beanName = daoInterface.getSimpleName();
        // The bean name is the simple name with its first letter lowercased. For example, UserDao
        // becomes userDao, so interfaces with the same simple name in different packages get the
        // same bean name.
        beanName = Character.toLowerCase(beanName.charAt(0)) + beanName.substring(1);
        registry.registerBeanDefinition(beanName, beanDefinition);
    }
}
