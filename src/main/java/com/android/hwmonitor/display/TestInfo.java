/*
 * Plain holder pairing a title with a message, exposed both as public fields and through getters
 * and setters.
 */
package com.android.hwmonitor.display;

public class TestInfo{
	
	public String title;
	public String message;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

}
