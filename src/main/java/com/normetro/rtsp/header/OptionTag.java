package com.normetro.rtsp.header;

import java.text.ParseException;

/**
* A header holding an option tag value.
*/
public interface OptionTag
{

  /**
  * Sets the value field of this OptionTag object to the specified
  * string.
  * <p>
  * @param  tag	New value.
  * @exception  ParseException	if <code>tag</code> is
  *						<code>null</code> or not a valid option tag.
  */
  public void setOptionTag(String tag)
    throws ParseException;

  /**
  * Gets the value assigned this option tag.
  * <p>
  * @return  the current value.
  */
  public String getOptionTag();

}
