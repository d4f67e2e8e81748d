package com.google.ads;

/** Stand-in for the ad service's request: nothing is asked of a network. */
public class AdRequest {
}
