/*
 * Null checks for reflected generic or argument types. They throw NullPointerException with a
 * message naming the target object's runtime class.
 */
package bp.jdbc.framework.dao.wrapper;

public class Asserts {
    /**
     * 检查类的泛型类型是否为空
     * @param type
     * @param target
     */
    public static void typeClassRequireNonNull(Class type, Object target)
    {
        if (type == null)
        { // 手动抛空指针并说明信息
            // target must not be null, or building the message itself throws a bare
            // NullPointerException.
            throw new NullPointerException("类 [" +  target.getClass().getName() + "] 的泛型类型必须指定！");
        }
    }

    /**
     * 检查类的参数类型是否为空
     * @param type
     * @param target
     */
    public static void argClassRequireNonNull(Class type, Object target)
    {
        if (type == null)
        { // 手动抛空指针并说明信息
            throw new NullPointerException("类 [" +  target.getClass().getName() + "] 的入参类型必须指定！");
        }
    }
}
