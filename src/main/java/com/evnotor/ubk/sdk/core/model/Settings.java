package com.evnotor.ubk.sdk.core.model;

/**
 * The SDK's settings holder; AdContext keeps one.
 */
public class Settings {
}
