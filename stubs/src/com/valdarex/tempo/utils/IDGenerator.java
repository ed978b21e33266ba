package com.valdarex.tempo.utils;

import java.util.UUID;

/**
 * Stand-in for the platform's id generator: a fresh random UUID string each call.
 */
public class IDGenerator {

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
