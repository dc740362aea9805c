package com.nordaren.sje.commons.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Formatting a text with single line breaks inside in order to fit in
 * the max length.
 */
public class SJETextFormatUtil
{

	/**
	 * Breaks on '\n', and otherwise at the last whitespace before the width is reached. Words
	 * longer than the width are hard cut. The result always has at least one element: empty input
	 * gives [""].
	 */
	public static List split(String aInputString, int aMaxLineWidth) {
        if (aInputString == null){
            throw new IllegalArgumentException("Input string argument is null");
        }
        
        List result = new ArrayList();
        char[] inputChars = aInputString.toCharArray();

        int lineStartPos = 0;
        int lastWhiteSpacePos = -1;
        int lastSpacePosLength=0;
        int currLineWidth = 0;

        if (aMaxLineWidth <= 0){
            throw new IllegalArgumentException("Invalid max line width argument (must be >= 1)");
        }
        
        for (int i = 0; i < inputChars.length; i++) {
            char c = inputChars[i];

            // required for break condition below:
            currLineWidth++;
            
            if (Character.isWhitespace(c)) {
                lastWhiteSpacePos = i;
                lastSpacePosLength=currLineWidth;
            }
            if ('\n' == c) {
                // The '\n' itself is dropped from the line.
                result.add(new String(inputChars,lineStartPos, i - lineStartPos));
                lastWhiteSpacePos=-1;
                lineStartPos = i+1; // new line start pos is new pos
                currLineWidth=0;
            } else if (currLineWidth >= aMaxLineWidth) {
                if (lastWhiteSpacePos<0){
                	// No whitespace has occured up to current max width: hard cut
                    result.add(new String(inputChars,lineStartPos, i - lineStartPos+1));
                    lineStartPos = i+1;
                    currLineWidth = 0;
                } else {
                	// Cut at last whitespace
                	currLineWidth -= lastSpacePosLength;
                	result.add(new String(inputChars,lineStartPos, lastWhiteSpacePos - lineStartPos));
                    lineStartPos = lastWhiteSpacePos + 1;
                    lastWhiteSpacePos=-1;
                }
                // strip white space at beginning of new line
                if (inputChars.length > lineStartPos && Character.isWhitespace(inputChars[lineStartPos])) {
                    i++; // also advance loop
                    lineStartPos++;
                }
            }
        }
        // Adds the remaining text. The isEmpty check makes empty input return one empty line.
        if (((inputChars.length - lineStartPos)>0) || result.isEmpty()){
            result.add(new String(inputChars, lineStartPos, inputChars.length - lineStartPos));
        }
        
        return result;
    }

	public static String splitWithBreaks(String aInputString,  int aMaxLineWidth, String aBreak){
		if (aBreak == null){
			aBreak = "\n";
		}
		
		List splitStrings = split(aInputString, aMaxLineWidth);
		// split never returns an empty list, so element 0 always exists. A null break string falls
		// back to '\n'.
		StringBuffer sb = new StringBuffer( (String)splitStrings.get(0) );
		for (int i=1; i<splitStrings.size(); i++) {
			sb.append(aBreak).append(splitStrings.get(i));
		}
		return sb.toString();
	}
}
