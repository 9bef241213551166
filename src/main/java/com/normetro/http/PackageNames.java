package com.normetro.http;

/**
 * Holds package name constants for reflective lookups.
 */
public interface PackageNames 
{
    /**
     * Package name for the various HTTP header implementations.
     */
    public static final String HTTP_HEADERS_PACKAGE = "com.normetro.http.header.impl";

} // PackageNames
