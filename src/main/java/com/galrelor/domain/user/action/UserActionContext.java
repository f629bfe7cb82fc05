package com.galrelor.domain.user.action;

/**
 * Context of a user action link (rest/UserActionLink/{guid}); the app reads none of its fields.
 */
public class UserActionContext {
}
