package com.galrelor.domain;

/**
 * Name of an event reported to rest/connectevent. The app reports none, so no name is known.
 */
public enum ConnectEventName {
}
