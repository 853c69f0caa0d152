/*
 * Looks up strings in a fixed properties bundle through the static getStringDirect, using a bundle
 * loaded once when the class initializes. A missing key is logged and returned as an empty string.
 * The constructor only reads properties from a stream and plays no part in that lookup.
 */
package com.obmenix.isxc.device.settings;

import com.obmenix.isxc.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class DirectResourceBundle extends PropertyResourceBundle
{
	private static final String BUNDLE_NAME = "com.obmenix.isxc.device.settings.resource";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private static final Logger LOGGER = Logger.getInstance();

	private static final String EMPTY_STRING = "";

	public DirectResourceBundle(final InputStream stream) throws IOException {
		super(stream);
	}

	public static String getStringDirect(final String key)
	{
		String result = null;

		try
		{
			result = RESOURCE_BUNDLE.getString(key);
		}
		catch(MissingResourceException mre)
		{
			LOGGER.logError(mre.getKey() + " could not be located in the resource bundle.", mre);
		}

		// result stays null only when the lookup threw, so a missing key yields the empty string
		// rather than null.
		if(result == null)
		{
			result = EMPTY_STRING;
		}

		return result;
	}
}
