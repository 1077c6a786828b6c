package org.welvelix.eclipse.tests.rules;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Extensions added to the running extension registry for one test and removed after it, so that
 * the readers of the plug-ins' extension points meet contributions of every shape. They are added
 * after the plug-ins' own ones, and are not persisted.
 */
class Contributions {

	/**
	 * Shared by all instances, so ids stay distinct across tests in the same JVM.
	 */
	private static int sCount;

	private List<IExtension> mExtensions = new ArrayList<>();

	/**
	 * Adds one extension of the extension point, holding the given elements, as if the named
	 * bundle declared it in its plugin.xml.
	 */
	void add(String pBundle, String pPoint, String pElements) {
		String id = "rulesTest" + (++sCount);
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plugin><extension id=\"" + id + "\" point=\""
				+ pPoint + "\">" + pElements + "</extension></plugin>";
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Not persisted, and added with the same token that removeAll uses for the removal.
		registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				ContributorFactoryOSGi.createContributor(Platform.getBundle(pBundle)), false, id, null, token());
		mExtensions.add(registry.getExtension(pBundle + "." + id));
	}

	/** Removes every extension added through this object. */
	void removeAll() {
		for (IExtension extension : mExtensions)
			Platform.getExtensionRegistry().removeExtension(extension, token());
		// Cleared, so a second call does nothing.
		mExtensions.clear();
	}

	/** The registry's token for changes that are not persisted. */
	private static Object token() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		try {
			// Looked up by reflection because IExtensionRegistry does not declare this method.
			// Failures become an IllegalStateException, so callers need no checked exception.
			return registry.getClass().getMethod("getTemporaryUserToken").invoke(registry);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
