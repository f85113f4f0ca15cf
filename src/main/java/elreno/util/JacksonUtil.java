/*
 * Wraps one shared Jackson ObjectMapper, configured once at class load, to turn JSON text into
 * objects or lists and objects into JSON. Any exception Jackson raises is rethrown as a
 * RuntimeException that wraps the cause.
 */
package elreno.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public final class JacksonUtil
{

	private static ObjectMapper mapper = new ObjectMapper()	;

	static
	{
		// Dates are read and written with a numeric zone offset, in the US locale, so digits do
		// not depend on the device language.
		mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US));
		// Null and empty values are left out when writing. When reading, unknown properties are
		// ignored, unknown enum names become null, and unquoted field names are accepted.
		mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
		mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);

		final SimpleModule __localizedString = new com.fasterxml.jackson.databind.module.SimpleModule("Fan360", new Version(1, 0, 0, "", "", ""));
		// Every String target passes through LocalizedStringDeserializer, so a localized object in
		// place of a plain string becomes one value; its language is fixed from the default locale
		// when this class loads.
		__localizedString.addDeserializer(String.class, new LocalizedStringDeserializer());
		mapper.registerModule(__localizedString);
	}

	private JacksonUtil()
	{
	}

	// unmarshal a JSON string
	public static <T> T fromJson(final String text, Class<T> cls)
	{
		try
		{
			return mapper.reader(cls).readValue(text);
		}
		catch (final Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	// unmarshal a JSON string as a list of the given type
	public static <T> List<T> fromJsonArray(final String text, Class<T> cls)
	{
		try
		{
			TypeFactory typeFactory = TypeFactory.defaultInstance();
			// Builds List<T> as a JavaType because type erasure leaves no List<T> class to pass.
			JavaType type = typeFactory.constructCollectionType(List.class, cls);
			return mapper.<List<T>> reader(type).readValue(text);
		}
		catch (final Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	// marshal an object to a JSON string
	public static String toJson(final Object obj)
	{
		try
		{
			return mapper.writeValueAsString(obj);
		}
		catch (final Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
