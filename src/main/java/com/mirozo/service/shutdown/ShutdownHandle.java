/*
 * Loads a shutdown job class by name and registers it to run when the JVM shuts down. The
 * constructors only store the class name and the parameter. addShutdownHook then creates the class
 * through its no-argument constructor, passes the stored parameter through setParameter, and
 * registers a hook thread that calls doShutdownJob. Problems go to the service log and are not
 * thrown.
 */
package com.mirozo.service.shutdown;

import com.mirozo.log.LogUtil;

/**
 * ShutdownHandle用于在虚拟机关闭时，通过shutdownHook执行实现类定义的关闭处理工作。
 */
public class ShutdownHandle {
	private String shutdownImplClassName;
	ShutdownJobIntf intf;

	private LogUtil logUtil = LogUtil.getInstance();

	private Class logClass;

	private Object paraObj;

	/**
	 * 根据实现类名称构造ShutdownHandle对象
	 * 
	 * @param impl
	 *            用于执行关闭时保护动作的实现类名
	 */
	public ShutdownHandle(String impl) {
		this(impl, null);

	}

	/**
	 * 根据实现类名称构造ShutdownHandle对象
	 * 
	 * @param impl
	 *            用于执行关闭时保护动作的实现类名
	 * @param subPara
	 *            传给实现类的参数对象
	 */
	public ShutdownHandle(String impl, Object subPara) {
		logClass = ShutdownHandle.class;
		shutdownImplClassName = impl;
		paraObj = subPara;
	}

	/**
	 * 将构造的ShutdownHandle对象使用系统shutdownHook机制加入系统关闭队列
	 */
	public void addShutdownHook() {
		try {
			// A null or blank class name is logged, and no hook is registered.
			if ((shutdownImplClassName == null)
					|| (shutdownImplClassName.trim().length() == 0)) {
                log(new StringBuffer("未设置关闭事件接口实现类[")
                        .append(shutdownImplClassName).append("]。").toString());
				return;
			}
			Class commonClass = Class.forName(shutdownImplClassName);
			// A missing class, a class that is not a ShutdownJobIntf, or one without a usable
			// no-argument constructor fails here; the failure is caught below and logged, so no
			// hook is added.
			this.intf = ((ShutdownJobIntf) commonClass.newInstance());
			intf.setParameter(paraObj);
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					intf.doShutdownJob();
				}
			});
		} catch (Exception ex) {
			log(ex);
		}
	}

	public void log(String desc) {
		String cname = ShutdownHandle.class.getName();
		StringBuffer buf = new StringBuffer();
		buf.append(cname);
		buf.append(":");
		buf.append(desc);
		logUtil.service(logClass, buf.toString());
	}

	public void log(Throwable t) {
		String cname = ShutdownHandle.class.getName();
		logUtil.service(logClass, new StringBuffer("在使用").append(cname)
                .append("时发生错误：").toString(), t);
	}

}
