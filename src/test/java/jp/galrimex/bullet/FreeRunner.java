/*
 * Tests run with this runner get Robolectric's build-system properties from the classpath resource
 * free_config.properties, which selects the free build's manifest, resources and package.
 */
package jp.galrimex.bullet;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/** Runs a test on the free build: its manifest and resources, package jp.galrimex.bullet_free. */
public class FreeRunner extends RobolectricTestRunner {
	public FreeRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Properties getBuildSystemApiProperties() {
		Properties properties = new Properties();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("free_config.properties")) {
			properties.load(in);
		} catch (IOException e) {
			// An unreadable resource stops the runner with an unchecked error instead of leaving
			// the properties empty.
			throw new UncheckedIOException(e);
		}
		return properties;
	}
}
