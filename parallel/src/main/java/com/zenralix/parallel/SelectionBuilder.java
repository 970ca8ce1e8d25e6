package com.zenralix.parallel;

import android.text.TextUtils;

/**
 * Builds SQL selections for the install records.
 */
public class SelectionBuilder {

    /**
     * Joins the parts with AND, so a row must match every part.
     */
    public static String combine(String... parts) {
        return TextUtils.join(" AND ", parts);
    }
}
