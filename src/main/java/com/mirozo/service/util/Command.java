/*
 * Runs a command file from the JVM working directory through cmd /c and does not wait for it.
 * Returns 0 if launching raised no IOException, otherwise -1.
 */
package com.mirozo.service.util;

import java.io.File;
import java.io.IOException;

public class Command {	
	public static int execute(String command){
		int lr = -1;
		try {
			Runtime.getRuntime().exec(new StringBuffer("cmd /c ").append(System.getProperty("user.dir"))
                        .append(File.separator).append(command).toString());
			lr = 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lr;
	}	
}
