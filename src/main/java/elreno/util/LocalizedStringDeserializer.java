/*
 * Turns a JSON value that is either plain text or a per-language collection into one string for
 * Jackson's String targets.
 */
package elreno.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Locale;

/**
 * deserializes the localized JSON string into a single string
 */
public class LocalizedStringDeserializer extends JsonDeserializer<String>
{
	/**
	 * Read once per instance, so later locale changes are not seen; en_US becomes en-US for lookup
	 * as a JSON key.
	 */
	private String language = Locale.getDefault().toString().replace("_", "-");

	public LocalizedStringDeserializer()
	{

	}

	/**
	 * Create the string
	 * @return the string
	 */
	@Override
	public String deserialize(JsonParser parser, DeserializationContext context) throws IOException, JsonProcessingException
	{
		String languageSpecificString;
		ObjectCodec oc = parser.getCodec();
		JsonNode node = oc.readTree(parser);

		if (node.isTextual())
		{
			languageSpecificString = node.asText();
		}
		else
		{
			JsonNode languageNode = node.get(language);

			if (languageNode != null)
			{
				languageSpecificString = languageNode.asText();
			}
			else
			{
				// When the language key is missing, an array yields its first element; an object
				// has no index 0, so the result falls through to an empty string.
				JsonNode defaultLanguageNode = node.get(0);

				if (defaultLanguageNode != null)
				{
					languageSpecificString = defaultLanguageNode.asText();
				}
				else
				{
					languageSpecificString = new String();
				}
			}

		}
		return languageSpecificString;
	}
}
