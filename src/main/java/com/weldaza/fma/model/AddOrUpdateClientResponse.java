/*
 * Wraps the client returned by an add-or-update call and turns its messages into one error string
 * or a profile error resource. When the client has no messages, both fall back to the base
 * response.
 */
package com.weldaza.fma.model;

import com.weldaza.fma.R;
import com.weldaza.fma.util.StringUtil;

import java.util.regex.Pattern;

public class AddOrUpdateClientResponse extends BaseMindBodyResponse {

	private Client client;

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	@Override
	public String toString() {
		return "AddOrUpdateClientResponse [client=" + client + ", getStatus()="
				+ getStatus() + ", getMessage()=" + getMessage()
				+ ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()="
				+ getResultCount() + ", getCurrentPageIndex()="
				+ getCurrentPageIndex() + ", getTotalPageCount()="
				+ getTotalPageCount() + "]";
	}

	/**
	 * Lists every client message, each ending in a newline. With none, it uses the base message if
	 * that is not empty, and otherwise returns an empty string.
	 */
	public String getMergedErrors() {
		StringBuilder sb = new StringBuilder();
		if (client != null && client.getMessages() != null && client.getMessages().size() > 0) {
			for (String message : client.getMessages()) {
				sb.append(message).append("\n");
			}
		}
		else if (!StringUtil.isEmpty(getMessage())) {
			sb.append(getMessage());
		}
		return sb.toString();
	}
	
	// Maps a "... is required." client message to a friendly profile error.
    @Override
    public int getHumanizedMessageResource() {
        int resourceId;
        // Only the first message is tested. Without DOTALL, a multi-line message falls back to the
        // base resource.
        if (client != null && client.getMessages() != null && client.getMessages().size() > 0
                && Pattern.matches("(.*) is required.", client.getMessages().get(0))) {
            resourceId = R.string.profile_updatemyinfo_error_humanized_error;
        }
        else {
            resourceId = super.getHumanizedMessageResource();
        }
        return resourceId;
    }
	
}
