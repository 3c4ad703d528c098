/*
 * Converts milliseconds since the epoch into Gregorian calendar fields, using whole UTC days and
 * no library calendar. splitDate floors the time into a day count and milliseconds of the day. It
 * then removes 400-, 100-, 4- and 1-year cycles to find the year and day of year, and reads the
 * month and day from a table of cumulative days. divideWithRemainder does the floor division that
 * keeps times before 1970 on the correct day.
 */
package app.collections;

public class DateConverter {

    /**
     * The first 12 entries are the days before each month in a common year. From index 12 the same
     * counts for a leap year follow, read at month + 12.
     */
    private static final int[] daysBeforeMonth =
    {
            0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 0,
            31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335,
    };

    /**
     * Splits milliseconds since the epoch into year, zero-based month, day of month,
     * day of week, day of year and milliseconds of the day.
     */
    public static int[] splitDate(long date, int[] out) {
        int[] result = (out == null || out.length < 6) ? new int[6] : out;

        long[] timeOfDay = new long[1];
        // Days since 0001-01-01
        long counter = divideWithRemainder(date, 86400000, timeOfDay) + 719162;
        int[] fields = (result.length < 5) ? new int[5] : result;

        long[] divisor = new long[1];
        long n4 = divideWithRemainder(counter, 146097, divisor);
        long n3 = divideWithRemainder(divisor[0], 36524, divisor);
        long n2 = divideWithRemainder(divisor[0], 1461, divisor);
        long n1 = divideWithRemainder(divisor[0], 365, divisor);
        int year = (int) (n4 * 400 + n3 * 100 + n2 * 4 + n1);
        int remainder = (int) divisor[0];
        // A fourth 100-year or 4-year block only occurs on the last day of a leap cycle, day index
        // 365, where the count already equals the year. For date 0 the counts are 4, 3, 17 and 1,
        // giving 1969 + 1 = 1970.
        if (n3 != 4 && n1 != 4) {
            year += 1;
        } else {
            remainder = 365;
        }

        int leapFlag;
        if ((year & 3) == 0 && (year % 100 != 0 || year % 400 == 0)) {
            leapFlag = 1;
        } else {
            leapFlag = 0;
        }

        // Days from March on are shifted by 2 - leapFlag so that the 367/12 rule holds. For
        // example, 1 March of a common year has remainder 59, which becomes 61, and (61*12+6)/367
        // = 2.
        int month = ((remainder + (remainder < 59 + leapFlag ? 0 : 2 - leapFlag)) * 12 + 6) / 367;
        int day = remainder - daysBeforeMonth[leapFlag != 0 ? month + 12 : month] + 1;
        // Weekday runs from 1 to 7 with Sunday as 1. Date 0 gives (719162 + 2) % 7 = 5, a
        // Thursday; a zero or negative remainder is raised by 7.
        int weekday = (int) ((counter + 2) % 7);
        if (weekday < 1) {
            weekday += 7;
        }
        int yearDay = remainder + 1;

        fields[0] = year;
        fields[1] = month;
        fields[2] = day;
        fields[3] = weekday;
        fields[4] = yearDay;

        result[5] = (int) timeOfDay[0];

        return result;
    }

    private static long divideWithRemainder(long value, long divisor, long[] remainder) {
        if (value >= 0) {
            remainder[0] = value % divisor;
            return value / divisor;
        }

        // Floors for negative values: value -1 with divisor 86400000 gives quotient -1 and
        // remainder 86399999, the last millisecond of the previous day.
        long quotient = ((value + 1) / divisor) - 1;
        remainder[0] = value - (divisor * quotient);
        return quotient;
    }
}
