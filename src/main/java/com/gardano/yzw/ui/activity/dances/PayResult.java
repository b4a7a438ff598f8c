package com.gardano.yzw.ui.activity.dances;

/**
 * Alipay's answer to a payment, "resultStatus={9000};result={...};memo={...}": 9000 paid,
 * 8000 being confirmed, 4000 failed, 6001 left unfinished by the user.
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
