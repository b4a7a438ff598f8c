package com.gardano.yzw.datasyn;

/**
 * One server answer {"code", "msg", "data"} as the old screens read it. errcode is set by the
 * client itself when no answer came (555) or an upload answer was empty (557).
 */
public class ReturnData<T> {

	private int errcode;
	private String code;
	private String msg;
	private T data;

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
