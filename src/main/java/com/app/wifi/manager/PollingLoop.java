/*
 * Runs a callback repeatedly on one background thread, built in the constructor, until stop is
 * called. start sets the threshold and interval and starts that thread, so it can be called only
 * once per object.
 */
package com.app.wifi.manager;

public  abstract class PollingLoop {
	private int count = 0;
	private int threshold = 1;
	private int intervalMs = 1000;
	private boolean stopped = false;
	private Thread pollThread = null;
	public PollingLoop() {
		pollThread = new Thread(new Runnable(){

			@Override
			public void run() {
				while(!stopped){
					count++;
					// Each pass raises count first. With threshold 15, passes 1 to 14 call
					// onBelowThreshold and sleep; pass 15 and every later pass call
					// onThresholdReached without sleeping, so that callback must call stop. A
					// threshold of 1 or less goes straight to onThresholdReached.
					if(count<threshold){
						onBelowThreshold();
						try {
							Thread.sleep(intervalMs);
						} catch (InterruptedException e) {
							e.printStackTrace();
							stop();
						}
					}else{
						onThresholdReached();
					}
				}
			}	
		});
	}
	
	public void start(int threshold,int intervalMs){
		this.threshold = threshold;
		this.intervalMs = intervalMs;
		pollThread.start();
	}
	
	public abstract void onThresholdReached();
	public abstract void onBelowThreshold();
	public void stop(){
		stopped = true;
	}

}
