package com.cynerix.goup.util;

public class NetOperator {
	
	/**
	 * Blocks the calling thread for about one second; an interrupt is printed and the method
	 * returns early, with the thread's interrupt status set again.
	 */
	public void operator(){
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		
		
		
	}
}
