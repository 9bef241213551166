/*
 * Declares the parameter name constant MODE, whose value is "mode".
 */
package com.normetro.mimemessage;

public interface ParameterNames {
    public static final String MODE = "mode";
}
