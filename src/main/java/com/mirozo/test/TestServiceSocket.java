/*
 * Listens on a configured TCP port, reads one text command per connection and exits the JVM on the
 * stop command. run accepts connections one at a time and hands each to handleCommand, which
 * replies, closes the connection and returns whether to stop. A taken port ends the process at
 * once. Other errors close the listener and mark it for rebuilding.
 */
package com.mirozo.test;

import com.mirozo.log.Log;
import com.mirozo.service.impl.socket.SocketConfig;
import com.mirozo.service.intf.MonitorIntf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;

public class TestServiceSocket extends Thread {

	public TestServiceSocket(){

	}

	public void run(){
		ServerSocket ss = null;
		Socket socket = null;
		// True only on the first pass and after a non-bind error, so one ServerSocket is reused
		// across connections until something fails.
		boolean reCreateSocket = true;
		SocketConfig cn = SocketConfig.getInstance(MonitorIntf.COMMAND_FILENAME);
		boolean br = false;
		while(!br){
		 	try{
                                
		 		if(reCreateSocket == true){	
			 		ss = new ServerSocket(Integer.parseInt(cn.getPort()));
		 		}	
		 		socket = ss.accept(); 
		 		reCreateSocket = false;
		 		br = handleCommand(socket);
		 		if(br){
		 			break;
		 		}
		 	}catch(BindException be){
		 		// An occupied port is not retried; the process exits.
		 		System.out.println("系统要求使用的端口["
						+ cn.getPort() + "]已经被占用，请重新配置。");
				System.exit(0);
		 	}catch(Exception ce){
		 		ce.printStackTrace();
				try{
					ss.close();
				}catch(Exception e1){
					e1.printStackTrace();
				}
				// The old listener was just closed, so the next pass must create a new one.
				reCreateSocket = true;
		 	}
		}
		try {
			// Reached only after the break on a stop command.
			ss.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.exit(0);
	}
	
	
	
	/**
	 * 
	 * @return  boolean 是否收到关闭应用的命令字
	 */
	private boolean handleCommand(Socket socket) {
		SocketConfig cn = SocketConfig.getInstance();
		boolean br = false;
		try{
			String address = socket.getInetAddress().getHostAddress();
	 		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	 		// Only the first line is read; null means the peer closed before sending a line.
	 		String command = in.readLine();
	 		PrintWriter out = new PrintWriter(socket.getOutputStream(),true);
	  	
		 	if(command == null){
		 		System.out.println("接收到空的命令字，来自[" + address + "]，忽略对命令的处理。");
		 	}else if(command.equalsIgnoreCase(cn.getCOMMAND_BESTOPED())){
		 		//回复确认
		 		out.println("OK");
		 		// The OK reply above is sent at once because out was created with autoflush, so
		 		// the client sees it before exit.
		 		Log.ShowLabInfo("准备关闭应用程序……");
		 		System.out.println("接收到关毕应用的命令字，来自[" + address + "]，准备结束应用程序……");
		 		br = true;
		 	}else if(command.equalsIgnoreCase(cn.getCOMMAND_TEST())){
		 		// A test command is answered with the project code.
		 		out.println(cn.getPROJECT_CODE());
		 	}else{
		 		System.out.println("接收到未定义的命令字[" + command
		 				+ "]，来自[" + address + "]，忽略对命令字的处理。");
		 	}
		 	// Streams are closed only on success. If an exception follows a matched stop command,
		 	// br stays true.
		 	in.close();
		 	out.close();
		 	socket.close();
		}catch(Exception ce){
			ce.printStackTrace();
			try{
				socket.close();
			}catch(IOException e1){
				e1.printStackTrace();
			}
		}
		return br;
	}
  
	/**
	 * The listener is a separate thread, so main returns while it keeps the JVM running.
	 */
	public static void main(String[] args) {
		TestServiceSocket tss =	new TestServiceSocket();
		tss.start();		
	}
}
