/*
 * Contract for shutdown jobs: ShutdownHandle calls setParameter once, before it registers the hook
 * that later calls doShutdownJob.
 */
package com.mirozo.service.shutdown;

/**
 * 该类用于定义需要按照ShutdownHandle机制执行的关闭服务器保护动作，需要定义的方法包括： doShutdownJob 用于定义应用程序在退出时自身系统需要执行的保护动作
 * setParameter 用于将启动函数需要的参数注入程序自身
 */
public interface ShutdownJobIntf {
	public abstract void doShutdownJob();

	public abstract void setParameter(Object paramObject);
}
