/*
 * Null-tolerant blank and empty checks, an ASCII letter test and byte-size formatting.
 */
package com.norvezo.etfetion.util;

import java.text.DecimalFormat;
import java.util.List;

public final class StringUtils
{
  // Formats a byte count as KB or MB; anything below 1 KB shows as "0 KB".
  public static String formatSize(long b){
	  // Two decimals in the default locale: 1536 bytes gives "1.50 KB" and 1048576 gives "1.00
	  // MB".
	  DecimalFormat df=new DecimalFormat("0.00");
	  if(b<1024){
		  return "0 KB";
	  }else if(b>=1024&&b<1048576){
		  return df.format((float)b/1024f)+" KB";
	  }else{				
		  return df.format((float)b/1048576f)+" MB";
	  }
  }
  
  public static boolean isListEmpty(List list)
  {
    boolean result = false;
    if ((list == null) || (list.size() == 0))
      result = true;
    return result;
  }

  public static boolean isBlank(String s)
  {
    boolean result = false;
    // Whitespace-only strings count as blank.
    if ((s == null) || (s.trim().length() == 0))
      result = true;
    return result;
  }

  public static boolean anyBlank(String... xs) {
     boolean result = false;
    // Returns true at the first blank argument; no arguments gives false.
    for(String x:xs){
    	if (isBlank(x)) {
    		result = true;
    		break;
    	}
    }
    return result;
  }
  
  public static boolean startsWithLetter(String s)
  {
    // An empty string throws StringIndexOutOfBoundsException; only ASCII letters count.
    char c = s.charAt(0);
    boolean result = false;
    if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')))
      result = true;
    return result;
  }
}
