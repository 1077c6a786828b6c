package org.welvelix.eclipse.tests.exoservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.welvelix.eclipse.tests.portal.InstallationFolder.component;
import static org.welvelix.eclipse.tests.portal.InstallationFolder.globalParam;
import static org.welvelix.eclipse.tests.portal.InstallationFolder.valueParam;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.welvelix.eclipse.core.exoservices.Configuration;
import org.welvelix.eclipse.core.exoservices.ConfigurationParser;
import org.welvelix.eclipse.core.exoservices.DefaultImportConfigurationURLResolver;
import org.welvelix.eclipse.core.exoservices.GlobalParam;
import org.welvelix.eclipse.core.exoservices.ObjectParam;
import org.welvelix.eclipse.core.exoservices.PropertiesParam;
import org.welvelix.eclipse.core.exoservices.Property;
import org.welvelix.eclipse.core.exoservices.ServiceConfiguration;
import org.welvelix.eclipse.core.exoservices.ValueParam;
import org.welvelix.eclipse.core.exoservices.ValuesParam;
import org.welvelix.eclipse.tests.portal.InstallationFolder;

/**
 * Reading a service configuration file, with the files it imports.
 */
public class ConfigurationParserTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Test
	public void readsEveryEntryAndAppendsTheImportedFiles() throws Exception {
		InstallationFolder folder = new InstallationFolder(mTemp.getRoot());
		File main = folder.file("webapps/portal/WEB-INF/conf/configuration.xml",
				globalParam("g1", "a")
				+ component("Svc", "SvcImpl", valueParam("v", " one ")
						+ "<values-param><name>vs</name><description> d </description><value>x</value><value>y</value></values-param>"
						+ "<properties-param><name>p</name><property name='k' value='w'/></properties-param>"
						+ "<object-param><name>o</name><object type='Obj'><field name='f'><string>s</string></field></object></object-param>")
				+ component(null, "NoKeyImpl", "")
				+ "<external-component-plugins/><remove-configuration>Gone</remove-configuration>"
				+ "<import>war:/conf/common.xml</import><import>extra.xml</import><import>jar:/conf/x.xml</import>");
		folder.file("webapps/portal/WEB-INF/conf/common.xml", globalParam("g2", "b") + component("Svc", "Other", ""));
		folder.file("webapps/portal/WEB-INF/conf/extra.xml", "<remove-configuration>Gone2</remove-configuration>");

		Configuration config = ConfigurationParser.loadConfiguration(main.toURI().toURL(),
				new DefaultImportConfigurationURLResolver(), null);

		List services = config.getServiceConfigurations();
		assertEquals(Arrays.asList("Svc", "NoKeyImpl", "Svc"), config.getServicesKeys());
		assertEquals("Other", ((ServiceConfiguration) services.get(2)).getType());
		assertEquals(Arrays.asList("Gone", "Gone2"), config.getRemoveServices());
		GlobalParam global = (GlobalParam) config.getGlobalParam().get(0);
		assertEquals(Arrays.asList("g1", "g2"), global.getParametersKeys());

		ServiceConfiguration service = (ServiceConfiguration) services.get(0);
		assertEquals(main.toURI().toURL().toString(), service.getAppearIn());
		assertEquals("one", ((ValueParam) service.getValueParams().get(0)).getValue());
		ValuesParam values = (ValuesParam) service.getValuesParams().get(0);
		assertEquals("d", values.getDescription());
		assertEquals(Arrays.asList("x", "y"), values.getValues());
		Property property = (Property) ((PropertiesParam) service.getPropertiesParams().get(0)).getProperties().get(0);
		assertEquals("k=w", property.getName() + "=" + property.getValue());
		ObjectParam object = (ObjectParam) service.getObjectParams().get(0);
		assertEquals("Obj", object.getType());
		assertEquals("s", ((Property) object.getProperties().get(0)).getValue());
		assertNull(((ServiceConfiguration) services.get(1)).getKey());
	}

	@Test
	public void failsOnAFileThatIsNotWellFormed() throws Exception {
		File file = mTemp.newFile("configuration.xml");
		Files.writeString(file.toPath(), "<configuration><component>");
		try {
			ConfigurationParser.loadConfiguration(file.toURI().toURL(), null, null);
			fail("a broken file must not load");
		} catch (IOException e) {
			// expected
		}
	}
}
