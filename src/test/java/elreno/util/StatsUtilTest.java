/*
 * Robolectric tests of StatsUtil's formatting. Doubles are rounded to one decimal and whole values
 * shown without one, null numbers are shown as 0, and records are joined with dashes, with a null
 * count as 0.
 */
package elreno.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsUtilTest
{
    @Test
    public void statsShowOneDecimalAndWholeNumbersNone()
    {
        // 254 / 3.0 = 84.666…, which rounds to 84.7; 46.94 rounds down to 46.9.
        assertEquals("84.7", StatsUtil.formatDoubleToSingleDecimal(254 / 3.0));
        assertEquals("46.9", StatsUtil.formatDoubleToSingleDecimal(46.94));
        assertEquals("50", StatsUtil.formatDoubleToSingleDecimal(50.0));
        assertEquals("100", StatsUtil.formatDoubleToSingleDecimal(100.0));
        assertEquals("0", StatsUtil.formatDoubleToSingleDecimal(null));
        assertEquals("0", StatsUtil.formatIntegerObject(null));
    }

    @Test
    public void recordsReadWinsDashLossesWithMissingCountsAsZero()
    {
        assertEquals("24-18", StatsUtil.getFormattedRecord(24, 18));
        assertEquals("0-3", StatsUtil.getFormattedRecord(null, 3));
        assertEquals("10-5-2", StatsUtil.getFormattedRecord(10, 5, 2));
    }
}
