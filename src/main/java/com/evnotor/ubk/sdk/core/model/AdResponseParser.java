package com.evnotor.ubk.sdk.core.model;

/**
 * Reads the cached ad list reply; its data is the ad list that AdResponse parses.
 */
public class AdResponseParser extends Response {
}
