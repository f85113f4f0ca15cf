/*
 * Comparison, zero-test, addition and ratio helpers for boxed numbers. Each one only computes when
 * its arguments are both Integer or both Double. A null argument, a mixed pair such as Integer and
 * Double, or another subclass such as Long yields 0 or false rather than an exception.
 */
package elreno.module.stats.core.utils;

public class NumberUtils {

    /**
     * Returns the compareTo result, so 3 against 5 gives a negative value. A result of 0 can also
     * mean the pair was rejected, so callers cannot tell equality apart from an unsupported pair.
     */
    public static int compareNumbers(Number one, Number two) {
        if (one == null || two == null || !one.getClass().equals(two.getClass())) {
            return 0;
        }

        if (one instanceof Integer) {
            Integer intOne = (Integer) one;
            Integer intTwo = (Integer) two;

            return intOne.compareTo(intTwo);
        } else if (one instanceof Double) {
            Double doubleOne = (Double) one;
            Double doubleTwo = (Double) two;

            return doubleOne.compareTo(doubleTwo);
        }
        return 0;
    }

    public static boolean isNumberZero(Number number) {
        boolean isZero = false;
        if (number != null) {
            if (number instanceof Integer) {
                // The literal autoboxes to an Integer here and to a Double below, since equals
                // only matches the same class. As a result, Double -0.0 is not equal to 0.0 under
                // Double.equals and yields false.
                isZero = number.equals(0);
            } else if (number instanceof Double) {
                isZero = number.equals(0.0);
            }
        }
        return isZero;
    }

    public static Number addNumbers(Number one, Number two) {
        if (one == null || two == null || !one.getClass().equals(two.getClass())) {
            return 0;
        }

        if (one instanceof Integer) {
            Integer intOne = (Integer) one;
            Integer intTwo = (Integer) two;
            // Integer addition wraps on overflow, so Integer.MAX_VALUE plus 1 returns
            // Integer.MIN_VALUE.
            return intOne + intTwo;
        } else if (one instanceof Double) {
            Double doubleOne = (Double) one;
            Double doubleTwo = (Double) two;

            return doubleOne + doubleTwo;
        }
        return 0;
    }

    public static float convertNumberToPercent(Number part, Number max) {
        if (part == null || max == null || !part.getClass().equals(max.getClass())) {
            return 0;
        }

        if (part instanceof Integer) {
            Integer intPart = (Integer) part;
            Integer intMax = (Integer) max;

            // Casting to float before dividing keeps the fraction, so 3 and 4 give 0.75 rather
            // than 0. The result is a fraction of 1, not a percentage of 100, and a zero max gives
            // Infinity or NaN instead of throwing.
            return (float) intPart / (float) intMax;
        } else if (part instanceof Double) {
            Double doublePart = (Double) part;
            Double doubleMax = (Double) max;

            return (float) (doublePart / doubleMax);
        }
        return 0;
    }
}
