/*
 * Builds a ShutdownHandle from a fully qualified class name, registers its hook, waits ten
 * seconds, then calls System.exit.
 */
package com.mirozo.test;

import com.mirozo.service.shutdown.ShutdownHandle;
import com.mirozo.tools.Tools;

public class TestShutDownHook {

	public static void main(String[] args) {
		
		String s ="com.mirozo.service.shutdown.DefaultShutdownHandle";
		
		
		ShutdownHandle hook = new ShutdownHandle(s);
		
		hook.addShutdownHook();
		
		System.out.println("==========");
		
		Tools.WaitInterval(10000L);
		System.out.println("the end before.");
		
		System.exit(0);
	}

}
