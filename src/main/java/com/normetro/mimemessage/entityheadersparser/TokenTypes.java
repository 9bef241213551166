package com.normetro.mimemessage.entityheadersparser;

/**
 * This interface defines the token types used by the parser and lexer. The lexer
 * returns a token to the parser. The token has a value and a type. The type can be
 * any of the integers defined in this interface. The values for the tokens are
 * somewhat arbitrary, and only require that each type have a unique value.
 */

public interface TokenTypes {
    /**
     * Marks the end of the input.
     */
    int END = 0x1000;

    /**
     * This constant is used to initialize non initialized token type values.
     */
    int NULL = 0;

    //  These are all the special characters. These get tokens of their own.  
    int SP = 0x20; // space

    /**
     * Each single-character token's type equals that character's ASCII code, so a character and
     * its type can be compared directly.
     */
    int HT = 0x09; // horizontal tab

    int L_SQUARE_BRACKET = 0x5B; // [

    int R_SQUARE_BRACKET = 0x5D; // ]

    int L_CURLY = 0x7B; // {

    int R_CURLY = 0x7D; // }

    int LESS_THAN = 0x3C; // <

    int GREATER_THAN = 0x3E; // >

    int EQUALS = 0x3D; // =

    int QUESTION = 0x3F; // ?

    int PERCENT = 0x25; // %

    int POUND = 0x23; // #

    int DOLLAR = 0x24; // $

    int AND = 0x26; // &

    int COLON = 0x3A; // :

    int SEMICOLON = 0x3B; // ;

    int SLASH = 0x2F; // /

    int BACKSLASH = 0x5C; // \

    int DOT = 0x2E; // .

    int MINUS = 0x2D; // -

    int PLUS = 0x2B; // +

    int BACK_QUOTE = 0x60; // `

    int QUOTE = 0x27; // '

    int DOUBLEQUOTE = 0x22; // "

    int BAR = 0x7C; // |

    int AT = 0x40; // @

    int HAT = 0x5E; // ^

    int EXCLAMATION = 0x21; // !

    int LPAREN = 0x28; // (

    int RPAREN = 0x29; // )

    int STAR = 0x2A; // *

    int TILDE = 0x7E; // ~

    /**
     * All the character types are below 0x80, under START and every made-up type, so the two
     * ranges never overlap.
     */
    int UNDERSCORE = 0x5F; // _

    /*
     *  Others. Make up token types here.
     */
    int START = 0x800;

    /**
     * Placed above END, so it cannot collide with any character code.
     */
    int WHITESPACE = 0x1001;

    int DIGIT = 0x1002; // 0,1,2,3,4,5,6,7,8,9

    int ALPHA = 0x1003; // alphabetic

    // basic token
    int ID = 0xFFF;

    // entity headers
    int CONTENT_TYPE = 0x806;

    /**
     * The header-name types sit just above START (0x800). They may appear in any order, but each
     * value must be unique.
     */
    int CONTENT_LANGUAGE = 0x803;

    int CONTENT_TRANSFER_ENCODING = 0x804;

    int CONTENT_DISPOSITION = 0x807;
    
    int CONTENT_DESCRIPTION = 0x809;
    
    int CONTENT_ID = 0x808;
    
    int CONTENT_LENGTH = 0x805;
}
