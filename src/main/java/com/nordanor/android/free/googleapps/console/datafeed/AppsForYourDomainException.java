package com.nordanor.android.free.googleapps.console.datafeed;

import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.util.Key;
import com.nordanor.android.free.googleapps.console.R;

/**
 * The provisioning API's error document (AppsForYourDomainErrors): its error code, reason and the
 * input it refused.
 */
public class AppsForYourDomainException extends HttpResponseException {

	/**
	 * The error codes a read can meet, each with the string shown for it (-1: the reason is shown).
	 */
	public enum ErrorCode {
		UNKNOWN_ERROR(1000, -1),
		USER_DELETED_RECENTLY(1100, R.string.error_user_deleted_recently),
		USER_SUSPENDED(1101, R.string.error_user_suspended),
		DOMAIN_SUSPENDED(1202, R.string.error_domain_suspended),
		DOMAIN_FEATURE_UNAVAILABLE(1203, R.string.error_domain_feature_unavailable),
		ENTITY_DOES_NOT_EXIST(1301, R.string.error_entity_does_not_exist);

		public final int code;
		public final int messageId;

		ErrorCode(int code, int messageId) {
			this.code = code;
			this.messageId = messageId;
		}

		static ErrorCode forCode(int code) {
			for (ErrorCode errorCode : values()) {
				if (errorCode.code == code)
					return errorCode;
			}
			return null;
		}
	}

	/** The document's root element. */
	public static class Errors {
		@Key("error")
		public Error error;
	}

	/** Its error element. */
	public static class Error {
		@Key("@errorCode")
		public int errorCode;

		@Key("@invalidInput")
		public String invalidInput;

		@Key("@reason")
		public String reason;
	}

	public final ErrorCode errorCode;
	public final String invalidInput;

	public AppsForYourDomainException(HttpResponse response, Error error) {
		super(new HttpResponseException.Builder(response.getStatusCode(), response.getStatusMessage(),
				response.getHeaders()).setMessage(error.reason + " (" + error.errorCode + "): " + error.invalidInput));
		this.errorCode = ErrorCode.forCode(error.errorCode);
		this.invalidInput = error.invalidInput;
	}
}
