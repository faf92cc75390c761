package bp.jdbc.framework.druid.filter;

import com.alibaba.druid.filter.logging.Slf4jLogFilter;

/**
 * 数据源SQL日志过滤器：druid的Slf4jLogFilter，由DataSourceManager配置后加入数据源的过滤器中。
 */
public class BPSlf4jLogFilter extends Slf4jLogFilter {
}
