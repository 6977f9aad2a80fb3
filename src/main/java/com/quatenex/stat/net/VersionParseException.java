/*
 * Checked exception that wraps the cause when a version response cannot be parsed.
 */
package com.quatenex.stat.net;

/**
 * 服务器返回的版本信息无法解析
 */
public class VersionParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public VersionParseException(Throwable cause) {
		super(cause);
	}
}
