/*
 * Carries an error message and code string and maps the code to a PKVErrorCodes value the first
 * time it is asked for.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class PKVErrorCode implements Serializable {
	private static final long serialVersionUID = 4152549032749305639L;

	public enum PKVErrorCodes {
		PKVUnknownError,
		PKVInvalidEmailError,
		PKVNoConnectionError,
		PKVNotEnoughPointsError,
		PKVEmailAlreadyUsedError,
		PKVAlreadyACustomerError
	}
	
	private String message;
	private String code;
	private PKVErrorCodes codeType;
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
	public PKVErrorCodes getCodeType() {
		// The mapping runs once and is cached in codeType, so calling setCode after getCodeType
		// does not change the reported type.
		if(codeType == null) {
			PKVErrorCodes newCodeType = PKVErrorCodes.PKVUnknownError;
			
			// Calling equals on the literal means a null code simply matches nothing; a null or
			// unlisted code keeps the default PKVUnknownError, while for example E020 gives
			// PKVNotEnoughPointsError.
			if("E010".equals(code)) {
				newCodeType = PKVErrorCodes.PKVInvalidEmailError;
			} else if("E015".equals(code)) {
				newCodeType = PKVErrorCodes.PKVNoConnectionError;
			} else if("E020".equals(code)) {
				newCodeType = PKVErrorCodes.PKVNotEnoughPointsError;
			} else if("E024".equals(code)) {
				newCodeType = PKVErrorCodes.PKVEmailAlreadyUsedError;
			} else if("E031".equals(code)) {
				newCodeType = PKVErrorCodes.PKVAlreadyACustomerError;
			}
			codeType = newCodeType;
		}
		return codeType;
	}
	@Override
	public String toString() {
		return "PKVErrorCode[message=" + message + ", code=" + code + "]";
	}
}
