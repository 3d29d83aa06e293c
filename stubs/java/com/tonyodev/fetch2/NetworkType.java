/*
 * Stand-in for the Fetch 2 download library, which no reachable registry serves: only what this app
 * calls, written from its callers.
 */
package com.tonyodev.fetch2;

/**
 * The library also has GLOBAL_OFF and UNMETERED.
 */
public enum NetworkType { ALL, WIFI_ONLY }
