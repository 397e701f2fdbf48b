package com.mirozo.service.fcty;

/**
 * <p>Title: 按类名创建监控实现的工厂类</p>
 *
 */
public class MonitorCreator {

    /**
     * 按类名创建实例
     * @param className String
     * @throws Exception
     * @return Object
     */
    public static Object generateCommonClass(String className) throws
            Exception {
        // The class must be on the classpath and have a public no-argument constructor, or this
        // throws.
        Class cls = Class.forName(className);
        return cls.newInstance();
    }
}
