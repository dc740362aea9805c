/*
 * Replaces the placeholders %1, %2 and %3 in a text with up to three parameters, then appends each
 * non-empty parameter that was never referenced.
 */
package com.nordaren.sje.commons.util;

import java.util.StringTokenizer;

public class SJEStringUtil
{

   public static String substitute(String aRawText, String aParameter1, String aParameter2, String aParameter3)
   {
       String text = "";
       String[] params ={aParameter1, aParameter2, aParameter3};
       boolean[] used = {false, false, false};
       // Each %, 1, 2 and 3 comes back as its own one-character token, so "%12" becomes parameter
       // 1 followed by a literal "2".
       StringTokenizer tokenizer = new StringTokenizer (aRawText, "%123", true);
       while(tokenizer.hasMoreTokens()) {
   
            String token = tokenizer.nextToken();
            if(token.charAt(0)=='%' && tokenizer.hasMoreTokens()) {
                String numberToken = tokenizer.nextToken();
                int number = 0;
                // For "%%", the second % is consumed and dropped, leaving one "%". Any other token
                // after a % is kept, with the % restored in front of it.
                if (numberToken.charAt(0)!='%') {
                    try { number = Integer.parseInt(numberToken);} catch (NumberFormatException e) {};
                    if (number>=1 && number<=3) {
                        token = params[number-1] != null ? params[number-1] : "";
                        used[number-1] = true;
                    }
                    else token += numberToken;
                }
            }
            text += token;
        }
        // For example, ("a %2", "x", "y", null) gives "a y <x>".
        for(int i=0; i<3; i++) {
            // add %1, %2 or %3 strings in angle brackets if not used
            if(params[i]!=null && !params[i].equals("") && !used[i]) text += " <" + params[i] + ">";
        }
        return text;
   }
   

}
