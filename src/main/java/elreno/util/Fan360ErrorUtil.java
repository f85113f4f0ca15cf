/*
 * Searches task errors whose messages hold a JSON array, reading keys from the array's first
 * object. A message that is not such JSON, or that lacks the key, throws JSONException, which is
 * printed and skipped. An empty list or one with no match gives false or null.
 */
package elreno.util;

import com.melrera.fan360.ErrorType;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elreno.task.TaskError;

public class Fan360ErrorUtil
{
	public static boolean hasErrorOfType(ErrorType errorType, List<TaskError> errors)
	{
		boolean hasErrorType = false;
		for (TaskError error : errors){
			try
			{
				JSONArray jsonArray = new JSONArray(error.getMessage());
				JSONObject jo = jsonArray.getJSONObject(0);
				String type = jo.getString("errorType");
				// Compares against the enum's string form, so the server value must equal
				// ErrorType's toString exactly, case included; the first match ends the scan.
				if (type.equals(String.valueOf(errorType)))
				{
					hasErrorType = true;
					break;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return hasErrorType;
	}

	public static TaskError getErrorOfType(ErrorType errorType, List<TaskError> errors){
		TaskError returnError = null;
		for (TaskError error : errors){
			try
			{
				JSONArray jsonArray = new JSONArray(error.getMessage());
				JSONObject jo = jsonArray.getJSONObject(0);
				String type = jo.getString("errorType");
				if (type.equals(String.valueOf(errorType)))
				{
					returnError = error;
					break;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return returnError;
	}

	public static String getFieldName(TaskError error){
		String field = null;
		try
		{
			JSONArray jsonArray = new JSONArray(error.getMessage());
			JSONObject jo = jsonArray.getJSONObject(0);
			// Null is returned when the first object has no field key or the message does not
			// parse.
			field = jo.getString("field");

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return field;
	}
}
