/*
 * Splits a total second count into whole minutes and leftover seconds: 125 gives 2 and 5.
 */
package com.briberix.util;

public class DateTransferUtils {

    public static int getMinuteFromTotalSecond( int totalSecond ) {
        return totalSecond / 60 ;
    }

    public static int getSecondFromTotalSecond( int totalSecond ) {
        return totalSecond % 60 ;
    }
}
