package com.valdarex.tempo.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Stand-in for the platform's JSON helper: parses JSON into the given class through Jackson.
 */
public class JSONUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static <T> T json2JavaBean(String json, Class<T> clazz) {
        try {
            return MAPPER.readValue(json, clazz);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
