// Stand-in for the maker's imported class com.ai.ipu.basic.reflect.ReflectUtil (not served on Maven Central).
package com.ai.ipu.basic.reflect;

/**
 * 反射工具类
 */
public class ReflectUtil {
    /**
     * 通过类名和无参构造方法创建对象
     */
    public static Object newInstance(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /**
     * 调用对象的公共方法，按参数的类型查找方法
     *
     * @return 方法的返回值
     */
    public static Object invokeMethod(Object obj, String methodName, Object[] params) throws Exception {
        Class<?>[] types = new Class<?>[params.length];
        for (int i = 0; i < params.length; i++) {
            types[i] = params[i].getClass();
        }
        return obj.getClass().getMethod(methodName, types).invoke(obj, params);
    }
}
