/*
 * Getters and setters for a token request's grant type and scope strings.
 */
package com.galrelor.contracts.interfaces;

public interface TokenModelInterface {
    public String getGrant_type();

    public void setGrant_type(String grant_type);

    public String getScope();

    public void setScope(String scope);
}
