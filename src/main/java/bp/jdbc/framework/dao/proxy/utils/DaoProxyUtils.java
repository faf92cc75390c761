/*
 * Runs calls made on DAO proxy interfaces: methods of BaseEODao or AggregatedEODao go to a
 * registered implementation, while @Select and @Update methods have their SQL rewritten from
 * ${...} placeholders into JDBC ? markers with values gathered in a SqlParameter. The registry
 * maps each base DAO interface to an implementation class, which getEODaoImpl instantiates for
 * DaoLocator. Per call, invoke builds a name-to-argument map, processSql binds values in
 * placeholder order, and a BaseDao chosen by method-level @DS or taken from the implementation
 * runs the statement.
 */
package bp.jdbc.framework.dao.proxy.utils;

import bp.jdbc.framework.JdbcTransaction;
import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.annotation.db.DS;
import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.dao.annotation.Foreach;
import bp.jdbc.framework.dao.annotation.Param;
import bp.jdbc.framework.dao.annotation.Select;
import bp.jdbc.framework.dao.annotation.Update;
import bp.jdbc.framework.dao.impl.AggregatedEODaoImpl;
import bp.jdbc.framework.dao.impl.BaseEODaoImpl;
import bp.jdbc.framework.dao.itf.AggregatedEODao;
import bp.jdbc.framework.dao.itf.BaseEODao;
import bp.jdbc.framework.dao.proxy.IEOPostInitProxy;
import bp.pub.util.BeanReflectUtil;
import bp.pub.util.PubUtil;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import lombok.Getter;
import lombok.Setter;

/**
 * Dao代理生成器。
 */
public class DaoProxyUtils {

    // BaseEODao  -->  BaseEODaoImpl
    private static final ConcurrentMap<Class<? extends IEOPostInitProxy>, Class<? extends IEOPostInitProxy>> ieoDaoImplRegistry =
            new ConcurrentHashMap<>();

    static {
        // Defaults are installed at class load, so lookups work without explicit registration.
        resetEODaoImplRegistry();
    }

    /**
     * Drops every custom registration and restores just the two built-in mappings; proxies already
     * cached by DaoLocator keep the implementation they were built with.
     */
    public static void resetEODaoImplRegistry() {
        ieoDaoImplRegistry.clear();
        registerEODaoImpl(BaseEODao.class, BaseEODaoImpl.class);
        registerEODaoImpl(AggregatedEODao.class, AggregatedEODaoImpl.class);
    }

    /**
     * A later call for the same interface replaces the earlier mapping. Keys match exactly against
     * the first IEOPostInitProxy-extending interface getEODaoImpl picks, so a super-interface
     * entry does not cover sub-interfaces.
     */
    public static void registerEODaoImpl(Class<? extends IEOPostInitProxy> ieoDao, Class<? extends IEOPostInitProxy> ieoDaoImpl) {
        ieoDaoImplRegistry.put(ieoDao, ieoDaoImpl);
    }

    /**
     * Scans only the directly declared generic interfaces: for UserDao extends BaseEODao<User> it
     * returns User.class. A first type argument that is not a plain Class is skipped; an exception
     * during the scan, or no match, ends in IllegalArgumentException.
     */
    public static Class<?> getGenericTypeArgument(Class<?> daoInterfaceClass) {
        try {
            // 获取接口的泛型接口
            Type[] genericInterfaces = daoInterfaceClass.getGenericInterfaces();

            for (Type genericInterface : genericInterfaces) {
                if (genericInterface instanceof ParameterizedType parameterizedType) {
                    // 获取泛型接口的原始类型
                    Class<?> rawType = BeanReflectUtil.createClass(parameterizedType.getRawType().getTypeName());
                    if (IEOPostInitProxy.class.isAssignableFrom(rawType)) {
                        // 获取该泛型接口的实际类型参数
                        Type[] typeArguments = parameterizedType.getActualTypeArguments();

                        // 如果有类型参数，返回第一个类型作为泛型类型
                        if (typeArguments.length > 0 && typeArguments[0] instanceof Class) {
                            return (Class<?>) typeArguments[0];
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("无法获取Dao泛型参数类型：" + daoInterfaceClass);
        }
        // 如果没有找到泛型接口，抛出异常
        throw new IllegalArgumentException("无法获取Dao泛型参数类型：" + daoInterfaceClass);
    }

    /**
     * Gives the first type argument of a parameterized return type, e.g. User for List<User>, and
     * null for a plain return such as int or User; a non-Class argument is resolved by its type
     * name through BeanReflectUtil.createClass.
     */
    public static Class getGenericReturnType(Method method) {
        Type genericReturnType = method.getGenericReturnType();
        if (genericReturnType instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) genericReturnType;
            Type[] typeArguments = parameterizedType.getActualTypeArguments();
            for (Type typeArgument : typeArguments) {
                // The loop returns on its first pass, so for Map<K, V> the result is K.
                return typeArgument instanceof Class ? (Class) typeArgument : BeanReflectUtil.createClass(typeArgument.getTypeName());
            }
        }
        return null;
    }

    public static Map<String, Object> buildParamMap(Method method, Object[] args) {
        Map<String, Object> paramMap = new HashMap<>();
        Parameter[] parameters = method.getParameters();
        for (int i = 0; i < parameters.length; i++) {
            Param paramAnnotation = parameters[i].getAnnotation(Param.class);
            if (paramAnnotation != null) {
                paramMap.put(paramAnnotation.value(), args[i]);
            } else {
                paramMap.put(parameters[i].getName(), args[i]);
            }
        }
        return paramMap;
    }

    @Getter
    @Setter
    private static class ForEachInfo {
        Foreach foreach;
        String paramName;
    }

    public static ForEachInfo getForeachInfo(Method method) {
        Parameter[] parameters = method.getParameters();
        int forAnnotationCount = 0;
        String forParamName = null;
        Foreach forParamAnnotation = null;
        ForEachInfo forEachInfo = null;
        for (int i = 0; i < parameters.length; i++) {
            forParamAnnotation = parameters[i].getAnnotation(Foreach.class);
            if (forParamAnnotation != null) {
                forAnnotationCount++;
                Param paramAnnotation = parameters[i].getAnnotation(Param.class);
                if (paramAnnotation != null) {
                    forParamName = paramAnnotation.value();
                } else {
                    forParamName = parameters[i].getName();
                }
                forEachInfo = new ForEachInfo();
                forEachInfo.setForeach(forParamAnnotation);
                forEachInfo.setParamName(forParamName);
            }
        }
        if (forAnnotationCount > 1) {
            throw new IllegalArgumentException("一个Dao方法上只能有一个参数被@Foreach标记！");
        }
        if (forAnnotationCount == 1) {
            return forEachInfo;
        }
        return null;
    }

    /**
     * Returns names inside each ${...} in order, repeats included: "id in ${ids} and n =
     * ${u.name}" gives [ids, u.name]; an empty ${} does not match.
     */
    public static List<String> extractVariables(String input) {
        List<String> result = new ArrayList<>();
        // 定义正则表达式来匹配 ${xxx}
        Pattern pattern = Pattern.compile("\\$\\{([^}]+)}");
        Matcher matcher = pattern.matcher(input);

        // 查找所有匹配的变量
        while (matcher.find()) {
            result.add(matcher.group(1));  // 将匹配到的变量名加入到结果列表中
        }

        return result;
    }

    /**
     * Replaces placeholders in extraction order and adds values to sqlParameter in that same
     * order, so each ? lines up with its value. With {ids=[1, 2, 3], name=a}, "id in ${ids} and
     * name = ${name}" becomes "id in (?,?,?) and name = ?" with params 1, 2, 3, a. Text without
     * placeholders returns unchanged.
     */
    public static String processSql(String sql, Map<String, Object> paramMap, SqlParameter sqlParameter,
                                    boolean hasForeach) throws Throwable {
        List<String> vars = extractVariables(sql);
        if (vars.isEmpty()) {
            return sql;
        }
        String result = sql;
        for (String var : vars) {
            Object param = null;

            // ${user.name} takes paramMap.get("user") and then its name property; only the first
            // two dot-separated segments are read, and a null owner or property throws.
            if (var.contains(".")) {
                String[] objectAndProp = var.split("\\.");
                Object propObj = paramMap.get(objectAndProp[0]);
                if (propObj == null) {
                    throw new NullPointerException("SQL语句 [" + sql + "] 执行出错：参数 ${" + var + "} 不能为 null!");
                }

                Object value = BeanReflectUtil.getValue(objectAndProp[1], propObj);
                if (value == null) {
                    throw new NullPointerException("SQL语句 [" + sql + "] 执行出错：参数 ${" + var + "} 不能为 null!");
                }
                param = value;
            } else {
                // With a single argument, the argument itself acts as the source. A basic value,
                // array or collection is looked up by name. A Map is looked up by the variable as
                // its key. Any other object has the variable read as a bean property, so
                // update(User u) can use ${name}.
                if (paramMap.keySet().size() == 1) {
                    Object o = paramMap.values().stream().findFirst().get();
                    if (PubUtil.isBasicType(o.getClass()) || o.getClass().isArray() || o instanceof Collection) {
                        // For a lone basic, array or collection argument the placeholder must
                        // equal that parameter's key, as ${id} with @Param("id"); any other name
                        // gives null and the Throwable below.
                        param = paramMap.get(var);
                    } else {
                        if (o instanceof Map) {
                            param = ((Map) o).get(var);
                        } else {
                            param = BeanReflectUtil.getValue(var, o);
                        }
                    }
                } else {
                    // With zero or several entries every plain name is a direct key lookup.
                    param = paramMap.get(var);
                }
            }
            // 先检查参数是否有效
            if (param == null) {
                // This is a bare Throwable, not an Exception, so invoke's catch (Exception) blocks
                // do not wrap it and it leaves invoke unchanged.
                throw new Throwable("SQL语句 [" + sql + "] 执行出错：参数 ${" + var + "} 不能为 null!");
            }
            // 如果使用了@foreach，说明已经循环，无需再判断参数是否数组或集合
            if (hasForeach) {
                // Inside @Foreach each placeholder binds exactly one value, whatever its type.
                result = result.replace("${" + var + "}", "?");
                sqlParameter.addParam(param);
            } else {
                // Outside @Foreach an array or collection becomes a parenthesised list with one ?
                // per element, as IN clauses need; primitive arrays are boxed by Array.get.
                if (param.getClass().isArray() || param instanceof Collection) {
                    String[] placeholders;
                    if (param.getClass().isArray()) {
                        int length = Array.getLength(param);
                        placeholders = new String[length];
                        for (int i = 0; i < length; i++) {
                            sqlParameter.addParam(Array.get(param, i));
                        }
                    } else {
                        int size = ((Collection) param).size();
                        placeholders = new String[size];
                        for (Object para : ((Collection) param)) {
                            sqlParameter.addParam(para);
                        }
                    }
                    Arrays.fill(placeholders, "?");
                    result = result.replace("${" + var + "}", "(" + PubUtil.join(placeholders, ",") + ")");
                } else {
                    result = result.replace("${" + var + "}", "?");
                    sqlParameter.addParam(param);
                }
            }
        }
        return result;
    }

    public static Object invoke(IEOPostInitProxy ieoDao, Method method, Object[] args) throws Throwable {
        //------------------------------- BaseDao 的通用方法 ---------------------------------
        if (BeanReflectUtil.isInterfaceMethod(method, BaseEODao.class) ||
                BeanReflectUtil.isInterfaceMethod(method, AggregatedEODao.class)
        ) {
            // 执行 ieoDao 的方法代理; its own exception reaches the caller unwrapped
            try {
                return method.invoke(ieoDao, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
        //------------------------------- Dao 上带 @Select / @Update 注解的方法 ---------------------------------
        Select selectAnnotation = method.getAnnotation(Select.class);
        Update updateAnnotation = method.getAnnotation(Update.class);
        if (selectAnnotation != null && updateAnnotation != null) {
            throw new RuntimeException("@Select 和 @Update 不能同时出现在一个方法上！");
        }
        // A method-level @DS builds a fresh BaseDao from its value and storeName for this call
        // only.
        DS methodDs = method.getAnnotation(DS.class);
        final BaseDao baseDao;
        if (methodDs != null) {
            baseDao = new BaseDao(methodDs.value(), methodDs.storeName());
        } else {
            //------------------------------- Dao 接口方法的通用代理方法 ---------------------------------
            baseDao = ieoDao.getBaseDao();
        }
        if (selectAnnotation != null) {
            // Values join with single spaces, so a statement split across array elements keeps its
            // word breaks.
            String sql = PubUtil.join(selectAnnotation.value(), " ");
            Map<String, Object> paramMap = DaoProxyUtils.buildParamMap(method, args);
            SqlParameter sqlParameter = new SqlParameter();
            final String processedSql = DaoProxyUtils.processSql(sql, paramMap, sqlParameter, false);
            try {
                return baseDao.executeQuery(processedSql, sqlParameter, method.getReturnType(), DaoProxyUtils.getGenericReturnType(method));
            } catch (Exception e) {
                // The message carries raw SQL, translated SQL and bound values; the cause is
                // unwrapped one level when present.
                throw new RuntimeException("SQL语句 [" + sql + "] 翻译后：[" + processedSql + "] ，参数："
                        + sqlParameter + " ，执行出错:", e.getCause() == null ? e : e.getCause());
            }
        } else if (updateAnnotation != null) {
            String sql = PubUtil.join(updateAnnotation.value(), " ");
            ForEachInfo foreachInfo = DaoProxyUtils.getForeachInfo(method);
            Map<String, Object> paramMap = DaoProxyUtils.buildParamMap(method, args);
            String processedSql = "";
            SqlParameter sqlParameter = null;
            try {
                if (foreachInfo == null) {
                    sqlParameter = new SqlParameter();
                    processedSql = DaoProxyUtils.processSql(sql, paramMap, sqlParameter, false);
                    return baseDao.executeUpdate(processedSql, sqlParameter);
                }
                // The @Foreach argument must be a non-null array or Collection; anything else is
                // rejected before SQL runs.
                Object collection = paramMap.get(foreachInfo.paramName);
                if (collection == null) {
                    throw new NullPointerException("@Foreach: 参数 " + foreachInfo.paramName + " 不能为空！");
                }
                if (!collection.getClass().isArray() && !(collection instanceof Collection)) {
                    throw new IllegalArgumentException("@Foreach: 参数 只支持 数组 和 Collection！");
                }
                // transaction() chooses one batch committed as a unit over separate updates whose
                // counts are summed.
                if (foreachInfo.foreach.transaction()) {
                    JdbcTransaction transaction = null;
                    try {
                        transaction = baseDao.getJdbcManager().getJdbcSession().createTransaction();
                        if (collection.getClass().isArray()) {
                            // Arrays, primitive ones too, are copied into lists so both shapes share one loop.
                            Object array = collection;
                            collection = IntStream.range(0, Array.getLength(array)).mapToObj(i -> Array.get(array, i)).toList();
                        }
                        for (Object item : (Collection) collection) {
                            // Each element overwrites paramMap under the item name, so with
                            // another key present plain names are key lookups: @Foreach(item =
                            // "id") @Param("ids") List<Long> ids = [5, 7] with "delete from t
                            // where id = ${id}" queues "delete from t where id = ?" twice, bound
                            // to 5 then 7.
                            paramMap.put(foreachInfo.foreach.item(), item);
                            sqlParameter = new SqlParameter();
                            processedSql = DaoProxyUtils.processSql(sql, paramMap, sqlParameter, true);
                            transaction.addBatch(processedSql, sqlParameter);
                        }
                        return transaction.executeBatchAndCommit();
                    } catch (Throwable e) {
                        if (transaction != null) {
                            transaction.rollback();
                        }
                        throw e;
                    } finally {
                        if (transaction != null) {
                            transaction.release();
                        }
                    }
                } else {
                    if (collection.getClass().isArray()) {
                        Object array = collection;
                        collection = IntStream.range(0, Array.getLength(array)).mapToObj(i -> Array.get(array, i)).toList();
                    }
                    int effectRows = 0;
                    // Each element is its own executeUpdate; with [5, 7] deleting one row each,
                    // the result is 2.
                    for (Object item : (Collection) collection) {
                        paramMap.put(foreachInfo.foreach.item(), item);
                        sqlParameter = new SqlParameter();
                        processedSql = DaoProxyUtils.processSql(sql, paramMap, sqlParameter, true);
                        effectRows += baseDao.executeUpdate(processedSql, sqlParameter);
                    }
                    return effectRows;
                }
            } catch (Exception e) {
                throw new RuntimeException("SQL语句 [" + sql + "] 翻译后：[" + processedSql + "] ，参数："
                        + sqlParameter + " ，执行出错:", e.getCause() == null ? e : e.getCause());
            }
        }
        throw new RuntimeException("没有找到接口[" + ieoDao + "]方法[" + method + "]的实现！");
    }

    public static IEOPostInitProxy getEODaoImpl(Class daoInterface, DS daoInterfaceDS) {
        Class<?> eoClass = DaoProxyUtils.getGenericTypeArgument(daoInterface);
        Class<?>[] interfacesExtendingOf = BeanReflectUtil.getInterfacesExtendingOf(daoInterface, IEOPostInitProxy.class);
        if (interfacesExtendingOf == null || interfacesExtendingOf.length == 0) {
            throw new RuntimeException("Dao[" + daoInterface + "] 必须继承IEODao类型的接口类，如：BaseEODao、AggregatedEODao");
        }
        Class<?> ieoClass = interfacesExtendingOf[0];
        Class<? extends IEOPostInitProxy> eoDaoImplClass = ieoDaoImplRegistry.get(ieoClass);
        if (eoDaoImplClass == null) {
            throw new RuntimeException("IEODao[" + ieoClass + "] 没有找到实现类，请实现并通过 DaoProxyUtils.registerEODaoImpl() 方法将实现类注册到系统中！");
        }
        IEOPostInitProxy eoDaoImpl = BeanReflectUtil.createObject(eoDaoImplClass);
        eoDaoImpl.postInitProxy(eoClass, daoInterfaceDS);
        return eoDaoImpl;
    }

}
