/*
 * Writes the running command through RegConfig, then polls that run-state value every three
 * seconds on a Timer. Each tick exits the JVM on an external stop request or after ten ticks,
 * first writing the stopped command back. The static count persists across ticks.
 */
package com.mirozo.test;

import com.mirozo.service.impl.reg.RegConfig;
import com.mirozo.service.intf.MonitorIntf;

import java.util.Timer;
import java.util.TimerTask;

public class TestService extends TimerTask {
	
	private Timer timer;
	/**
	 * Incremented once per tick, so with ticks at 0, 3, …, 27 seconds the tenth tick exits at
	 * about 27 seconds.
	 */
	private static int count = 0;
  
	public void work(){
		timer = new Timer();
	  	//每三秒调用一次
	  	timer.schedule(this, 0, 3000);
	}
	

	  public static void main(String[] args) {
		RegConfig r = RegConfig.getInstance(MonitorIntf.COMMAND_FILENAME);
		r.setValueToRegTable(r.getRegPath(), r.getRegRunKey(), r.getCOMMAND_RUNING());

	    TestService st = new TestService();
	    st.work();
	  }
	
	public void run() {
		RegConfig r = RegConfig.getInstance();
		String regValue = r.getValueFromRegTable(r.getRegPath(), r.getRegRunKey());
		System.out.println("当前的状态为：" + regValue);
		// Checked before the counter, so an external stop exits without counting that tick.
		if(regValue.equals(r.getCOMMAND_BESTOPED())) {
			r.setValueToRegTable(r.getRegPath(), r.getRegRunKey(), r.getCOMMAND_STOPED());
			System.out.println("外部要求退出。");
			System.exit(0);
		}
		if(regValue.equals(r.getCOMMAND_RUNING())) {
			System.out.println("系统正在运行中****[" + count + "]");
		}
		count++;	
		if(count == 10) {
			r.setValueToRegTable(r.getRegPath(), r.getRegRunKey(), r.getCOMMAND_STOPED());
			System.out.println("内部要求退出。");
	
			System.exit(0);
		}
	}
}
