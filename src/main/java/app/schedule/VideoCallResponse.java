/*
 * Holds the outcome of one video call request, as read by VideoCallResponseHandler from the
 * VideoCallResponse_Model attributes and any error element.
 */
package app.schedule;

public class VideoCallResponse {

	private String message;

	private boolean success;
	private int code;
	private String webUri;
	private String mobileUri;
	/**
	 * Defaults to an empty string, unlike message, which stays null when no Message attribute
	 * arrives.
	 */
	private String errorMessage = "";

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getMessage() {
		return message;
	}

	public String getMobileUri() {
		return mobileUri;
	}

	public String getWebUri() {
		return webUri;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMobileUri(String mobileUri) {
		this.mobileUri = mobileUri;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setWebUri(String webUri) {
		this.webUri = webUri;
	}

}
