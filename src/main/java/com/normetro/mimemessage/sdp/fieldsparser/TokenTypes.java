/*
 * Integer token-type codes that the field parsers pass to the lexer's match method. FIELD_* codes
 * select a field's name, ID selects a word, and single-character codes such as COLON and SLASH
 * name punctuation. Each punctuation code equals its character's value, so COLON is 0x3A, or ':'.
 */
package com.normetro.mimemessage.sdp.fieldsparser;

/**
 * This interface defines token types.
 */
public interface TokenTypes
{
  int NULL            = 0x0000;

  int ALPHA      = 0x1003;
  int DIGIT      = 0x1002;
  int ID         = 0x0fff;               
  int END        = 0x1000;  // indicates done with string
  int WHITESPACE =  0x1001;

  //Field token types
  int START		 = 0x0800;

  /**
   * Field codes sit in the 0x08xx block that begins at START, apart from the punctuation and word
   * codes; each parser passes its own code to fieldName.
   */
  int FIELD_VERSION  = 0x0803;
  int FIELD_ORIGIN   = 0x0804;
  int FIELD_SESSION_NAME = 0x0805;
  int FIELD_INFORMATION = 0x0809;
  int FIELD_CONNECTION = 0x080a;
  int FIELD_BANDWIDTH = 0x080b;
  int FIELD_TIME = 0x0807;
  int FIELD_MEDIA = 0x0808;
  int FIELD_ATTRIBUTE = 0x0806;
  int FIELD_KEY = 0x080c;


  //Misc. Tokens
  int AND         = 0x0026;
  int AT          = 0x0040;
  int BACKSLASH   = 0x005C;
  int BAR         = 0x007C;
  int COLON       = 0x003A; 
  int SEMICOLON   = 0x003B;
  int LESS_THAN   = 0x003C;
  int GREATER_THAN= 0x003E;
  int DOT         = 0x002E; //.
  int DOUBLEQUOTE = 0x0022; //"
  int EXCLAMATION = 0x0021;
  int EQUALS		= 0x003D;
  int L_CURLY     = 0x007B;
  int L_SQUARE_BRACKET = 0x005B;
  int LPAREN      = 0x0028;
  int MINUS       = 0x002D;
  int PERCENT     = 0x0025;
  int PLUS        = 0x002B;
  int POUND       = 0x0023;
  int QUESTION    = 0x003F;
  int QUOTE       = 0x0027;
  int R_CURLY     = 0x007D;
  int R_SQUARE_BRACKET = 0x005D;
  int RPAREN      = 0x0029;
  /**
   * The rtpmap and media port-count parsing match this after a '/' is seen.
   */
  int SLASH       = 0x002F;
  int STAR        = 0x002A;
  int TILDE       = 0x007E;
  int HAT         = 0x005E;
  int BACK_QUOTE  = 0x0060;
  int DOLLAR      = 0x0024;
  int UNDERSCORE  = 0x005F;

  //Misc whitespace
  int HT = 0x0009;  //Horizontal Tab
  int SP = 0x0020;

}
