/*
 * Checked exception that carries only an integer error code from the server, with no message text.
 */
package com.talvirio.guard.rpc;

/**
 * 服务端返回的错误, 以错误码表示。
 */
public class ServerException extends Exception {
	private static final long serialVersionUID = 1L;

	private int errCode;

	public ServerException(int errCode) {
		this.errCode = errCode;
	}

	public int getErrCode() {
		return errCode;
	}
}
