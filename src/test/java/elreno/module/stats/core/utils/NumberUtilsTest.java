/*
 * Pins NumberUtils' arithmetic on Number values, which the head-to-head compare bars use. Each
 * bar's share is one side's value over the sum of both sides. The second test records what the
 * methods return when an Integer and a Double are mixed.
 */
package elreno.module.stats.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NumberUtilsTest
{
    @Test
    public void compareBarsSplitBySumAndShare()
    {
        // Head to head: 25 against 23 rebounds, 46.9% against 45.1% shooting.
        assertEquals(48, NumberUtils.addNumbers(25, 23));
        // 25 of 48 is about 0.5208.
        assertEquals(25f / 48f, NumberUtils.convertNumberToPercent(25, 48), 0.0001f);
        // 46.9 + 45.1 gives 92.0, so the share is about 0.5098.
        assertEquals(46.9 / 92.0, NumberUtils.convertNumberToPercent(46.9, NumberUtils.addNumbers(46.9, 45.1)), 0.0001f);
        // Two zeros give a zero sum, and isNumberZero detects it.
        assertTrue(NumberUtils.isNumberZero(NumberUtils.addNumbers(0, 0)));
    }

    @Test
    public void mixedNumberTypesAddToZeroAndCompareEqual()
    {
        // An Integer and a Double added together give 0.
        assertEquals(0, NumberUtils.addNumbers(3, 4.5));
        assertEquals(0f, NumberUtils.convertNumberToPercent(3, 4.5), 0f);
        // The same mixed pair compares as equal, while two Integers compare by value.
        assertEquals(0, NumberUtils.compareNumbers(3, 4.5));
        assertTrue(NumberUtils.compareNumbers(7, 3) > 0);
    }
}
