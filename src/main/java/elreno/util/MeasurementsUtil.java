/*
 * Returns a measurement's value only when its unit is METERS, otherwise null; no conversion is
 * done.
 */
package elreno.util;

import com.melrera.elreno.fan360.common.Measurement;

public class MeasurementsUtil
{

	public static Double convertToMeters(Measurement value)
	{

		if ((value.unitKey != null) && (value.unitKey.key != null))
		{
			switch (value.unitKey.key)
			{
				case METERS:
					return value.value;
			}
		}
		return null;
	}
}
