package com.zenralix.parallel;

import com.zenralix.parallel.utility.Logger;

import java.util.Map;

/**
 * Reports the outcome of ad loads; here the report is logged.
 */
public class AdReporter {
    public static void reportLoad(boolean success, Map<String, String> extras) {
        Logger.info("ps-ad", "report load %s %s", success ? "success" : "failure", extras);
    }
}
