/*
 * Default shutdown job: at shutdown it prints a fixed message and ignores any parameter it is
 * given.
 */
package com.mirozo.service.shutdown;

public class DefaultShutdownHandle implements ShutdownJobIntf {
	/**
	 * 实现的Shutdown接口的执行方法
	 */
	public void doShutdownJob() {
		System.out.println("用户关闭应用。");
	}

	/**
	 * 实现的Shutdown接口的传入参数
	 * 
	 * @param para
	 *            Object 传入的参数对象
	 */
	public void setParameter(Object para) {

	}
}
