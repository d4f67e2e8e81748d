package com.google.ads;

/** Stand-in for the ad service's banner size: only the size the app asks for. */
public enum AdSize {
    SMART_BANNER
}
