/*
 * Integer codes for lexer token types. A single-character token uses its own ASCII code, for
 * example '/' is 47 and ':' is 58, so parsers can compare a token type straight against a char
 * literal. Keywords and character classes use codes of 2048 and above, beyond any ASCII code. This
 * keeps them apart from character tokens in the same int field of Token. Every constant here has a
 * distinct value.
 */
package com.normetro.http.parser;

public interface TokenTypes {
    /** Token types */
    public static final int NULL = 0; /* Pedantic */
    /**
     * Horizontal tab and space are the two whitespace characters listed here.
     */
    public static final int HT = 9; /* Horizontal Tab */
    public static final int SP = 32; /* space ascii 0x20 */
    public static final int EXCLAMATION = 33; /* ! */
    public static final int DOUBLEQUOTE = 34; /* " */
    public static final int POUND = 35; /* # */
    public static final int DOLLAR = 36; /* $ */
    public static final int PERCENT = 37; /* % */
    public static final int AND = 38; /* & */
    public static final int QUOTE = 39; /* ' */
    public static final int LPAREN = 40; /* ( */
    public static final int RPAREN = 41; /* ) */
    public static final int STAR = 42; /* * */
    public static final int PLUS = 43; /* + */
    public static final int DOT = 46; /* . */
    public static final int MINUS = 45; /* - */
    public final static int SLASH = 47; /* / */
    public static final int COLON = 58; /* : */
    public static final int SEMICOLON = 59; /* ; */
    public static final int LESS_THAN = 60; /* < */
    public static final int EQUALS = 61; /* = */
    public static final int GREATER_THAN = 62; /* > */
    public static final int QUESTION = 63; /* ? */
    public static final int AT = 64; /* @ */
    public final static int L_SQUARE_BRACKET = 91; /* [ */
    public final static int BACKSLASH = 92; /* \ */
    public final static int R_SQUARE_BRACKET = 93; /* ] */
    public static final int HAT = 94; /* ^ */
    public final static int UNDERSCORE = 95; /* _ */
    public final static int BACK_QUOTE = 96; /* ` */
    public final static int L_CURLY = 123; /* { */
    public final static int BAR = 124; /* | */
    public final static int R_CURLY = 125; /* } */
    public final static int TILDE = 126; /* ~ */
    /**
     * START and END bracket the keyword range; the method, scheme and header-name codes all fall
     * between them.
     */
    public static final int START = 2048; /* Start of string (pedantic) */
    /** HTTP methods */
    public static final int GET = 2053;
    /**
     * GET and POST are numbered just after the scheme codes.
     */
    public static final int POST =2054;
    /** Protocols */
    public static final int HTTP = 2051;
    /**
     * URLParser.parse compares a peeked token's type against HTTP and HTTPS to decide whether to
     * parse a structured http URL.
     */
    public static final int HTTPS =2052;
    /** Header names */
    public static final int ACCEPT =2058;
    /**
     * Header-name codes run from 2058 to 2061, one for each header name that ParserFactory maps to
     * a dedicated parser.
     */
    public static final int CONNECTION =2059;
    public static final int CONTENT_LENGTH =2060;
    public static final int CONTENT_TYPE =2061;
    public static final int END = 4096; /* end of string (pedantic) */
    /**
     * ID and the character-class codes sit near END, so none equals a keyword or an ASCII code.
     */
    public static final int ID = 4095;
    public static final int ALPHA = 4099;
    public static final int DIGIT = 4098;
    public static final int WHITESPACE = 4097;
}
