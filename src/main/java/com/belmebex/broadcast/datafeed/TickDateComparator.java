/*
 * Orders tick lines in ascending order of the integer before their first comma.
 */
package com.belmebex.broadcast.datafeed;

import java.util.Comparator;

public class TickDateComparator implements Comparator<String> {

    public int compare(String tick1, String tick2) {
        try {
            int index1 = tick1.indexOf(",");
            int index2 = tick2.indexOf(",");
            int date1 = -1;
            int date2 = -1;

            // A line with no comma, or whose prefix is not an integer (caught below), compares
            // equal to every other line.
            if (index1 == -1 || index2 == -1) {
                return 0;
            }

            date1 = Integer.parseInt(tick1.substring(0, index1));
            date2 = Integer.parseInt(tick2.substring(0, index2));

            if (date1 < date2) {
                return -1;
            }

            if (date1 != date2) {
                return 1;
            }

            return 0;
        } catch (Exception err) {
            return 0;
        }
    }
}
