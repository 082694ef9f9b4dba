/*
 * Holds a parsed slot answer; BannerManager reads only the error code, the message and the
 * weightData list, while the request id and request string are set but have no getter.
 */
package com.tortelix.jhsdk.model;

import java.util.List;

/**
 * The SDK server's answer to a slot request.
 */
public class AdResponse {

	private String requestId;
	private int errorCode;
	private String message;
	private String requestStr;
	/**
	 * May stay null when the answer has no slots; BannerManager treats null and empty alike as no
	 * banner.
	 */
	private List<AdSlot> weightData;

	public void setRequestId(final String requestId) {
		this.requestId = requestId;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(final int errorCode) {
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	public void setRequestStr(final String requestStr) {
		this.requestStr = requestStr;
	}

	public List<AdSlot> getWeightData() {
		return weightData;
	}

	public void setWeightData(final List<AdSlot> weightData) {
		this.weightData = weightData;
	}
}
