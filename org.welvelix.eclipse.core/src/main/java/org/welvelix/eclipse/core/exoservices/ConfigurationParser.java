package org.welvelix.eclipse.core.exoservices;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads a service configuration file into a Configuration. The file looks like:
 * 
 * <pre>
 * &lt;configuration&gt;
 *   &lt;global-init-params&gt;
 *     &lt;values-param&gt;&lt;name/&gt;&lt;description/&gt;&lt;value/&gt;...&lt;/values-param&gt;
 *   &lt;/global-init-params&gt;
 *   &lt;component&gt;
 *     &lt;key&gt;service key&lt;/key&gt;
 *     &lt;type&gt;implementation class&lt;/type&gt;
 *     &lt;init-params&gt;
 *       &lt;value-param&gt;&lt;name/&gt;&lt;description/&gt;&lt;value/&gt;&lt;/value-param&gt;
 *       &lt;values-param&gt;&lt;name/&gt;&lt;description/&gt;&lt;value/&gt;...&lt;/values-param&gt;
 *       &lt;properties-param&gt;&lt;name/&gt;&lt;description/&gt;&lt;property name="" value=""/&gt;...&lt;/properties-param&gt;
 *       &lt;object-param&gt;&lt;name/&gt;&lt;description/&gt;
 *         &lt;object type="class"&gt;&lt;field name=""&gt;&lt;string&gt;value&lt;/string&gt;&lt;/field&gt;...&lt;/object&gt;
 *       &lt;/object-param&gt;
 *     &lt;/init-params&gt;
 *   &lt;/component&gt;
 *   &lt;remove-configuration&gt;service key&lt;/remove-configuration&gt;
 *   &lt;import&gt;war:/conf/other-configuration.xml&lt;/import&gt;
 * &lt;/configuration&gt;
 * </pre>
 * 
 * Other elements are ignored. Imported files are read after the file itself, so their entries come
 * after its own and, once merged, replace them.
 */
public class ConfigurationParser {

	/**
	 * Reads the configuration file and, through the resolver, the files it imports.
	 * 
	 * @throws IOException
	 *           when a file can not be read or is not well-formed XML
	 */
	public static Configuration loadConfiguration(URL pURL, IImportConfigurationURLResolver pResolver,
			IProgressMonitor pMonitor) throws IOException {
		if (pMonitor == null) {
			// A null monitor is allowed.
			pMonitor = new NullProgressMonitor();
		}
		try {
			// Two units: parsing the file, then building the result.
			pMonitor.beginTask("reading " + pURL, 2);
			Element root = parse(pURL).getDocumentElement();
			// Each value parameter list and service records the URL of the file it came from.
			String appearIn = pURL.toString();
			pMonitor.worked(1);

			List initParams = new ArrayList();
			List services = new ArrayList();
			List removeServices = new ArrayList();
			List imports = new ArrayList();
			// Only direct children of the root are read; the root's own tag name is not checked.
			for (Iterator iterator = getChildElements(root, null).iterator(); iterator.hasNext(); ) {
				Element element = (Element)iterator.next();
				String name = element.getTagName();
				if ("global-init-params".equals(name)) {
					// Only values-param entries are read here, since GlobalParam stores nothing
					// else.
					for (Iterator params = getChildElements(element, "values-param").iterator(); params.hasNext(); ) {
						initParams.add(readValuesParam((Element)params.next(), appearIn));
					}
				}
				else if ("component".equals(name)) {
					services.add(readService(element, appearIn));
				}
				else if ("remove-configuration".equals(name)) {
					removeServices.add(getText(element));
				}
				else if ("import".equals(name)) {
					// Imports are collected and read after the whole file, so imported entries
					// follow the file's own wherever the import element stands.
					imports.add(getText(element));
				}
			}

			for (Iterator iterator = imports.iterator(); iterator.hasNext(); ) {
				String path = (String)iterator.next();
				// With no resolver, or an import it can not locate, the import is skipped
				// silently.
				URL importURL = pResolver == null ? null : pResolver.resolve(pURL, path);
				if (importURL == null) {
					continue;
				}
				// Imports of imports are followed by the same call; their progress is not
				// reported.
				Configuration imported = loadConfiguration(importURL, pResolver, null);
				if (imported.getGlobalParam() != null) {
					// A configuration built by this method has at most one GlobalParam, so only
					// the first is read.
					initParams.addAll(((GlobalParam)imported.getGlobalParam().get(0)).getInitParams());
				}
				// Both lists are always set by this method, never null.
				services.addAll(imported.getServiceConfigurations());
				removeServices.addAll(imported.getRemoveServices());
			}

			Configuration config = new Configuration();
			// No GlobalParam is created when there are no global parameters; getGlobalParam then
			// returns null.
			if (!initParams.isEmpty()) {
				GlobalParam globalParam = new GlobalParam();
				globalParam.setInitParams(initParams);
				List globalParams = new ArrayList();
				globalParams.add(globalParam);
				config.setGlobalParam(globalParams);
			}
			config.setServiceConfigurations(services);
			config.setRemoveServices(removeServices);
			pMonitor.worked(1);
			return config;
		} finally {
			// Runs even when parsing throws.
			pMonitor.done();
		}
	}

	/**
	 * The connection does not use the JVM's jar cache, so a jar rewritten since the last read is
	 * read again.
	 */
	private static Document parse(URL pURL) throws IOException {
		URLConnection connection = pURL.openConnection();
		connection.setUseCaches(false);
		InputStream in = connection.getInputStream();
		try {
			// The factory is not namespace aware by default, so tags are matched with their
			// prefix: "c:component" is not read as a component.
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// The system id lets relative references in the document resolve against the file's
			// URL.
			return builder.parse(in, pURL.toString());
		} catch (ParserConfigurationException e) {
			// Both parser failures become an IOException, the one type callers handle.
			throw new IOException("could not parse " + pURL + " : " + e.getMessage(), e);
		} catch (SAXException e) {
			throw new IOException("could not parse " + pURL + " : " + e.getMessage(), e);
		} finally {
			// Closed even when parsing fails.
			in.close();
		}
	}

	private static ServiceConfiguration readService(Element pComponent, String pAppearIn) {
		ServiceConfiguration service = new ServiceConfiguration();
		service.setKey(getChildText(pComponent, "key"));
		service.setType(getChildText(pComponent, "type"));
		service.setAppearIn(pAppearIn);
		// Several init-params elements are all read, in document order.
		for (Iterator initParams = getChildElements(pComponent, "init-params").iterator(); initParams.hasNext(); ) {
			for (Iterator iterator = getChildElements((Element)initParams.next(), null).iterator(); iterator.hasNext(); ) {
				Element element = (Element)iterator.next();
				String name = element.getTagName();
				if ("value-param".equals(name)) {
					ValueParam param = new ValueParam();
					// A missing name or description gives null.
					readNameAndDescription(param, element);
					param.setValue(getChildText(element, "value"));
					service.addChild(param);
				}
				else if ("values-param".equals(name)) {
					service.addChild(readValuesParam(element, pAppearIn));
				}
				else if ("properties-param".equals(name)) {
					PropertiesParam param = new PropertiesParam();
					readNameAndDescription(param, element);
					List properties = new ArrayList();
					for (Iterator iterator2 = getChildElements(element, "property").iterator(); iterator2.hasNext(); ) {
						Element property = (Element)iterator2.next();
						// DOM gives an empty string, not null, for a missing attribute.
						properties.add(createProperty(property.getAttribute("name"), property.getAttribute("value")));
					}
					param.setProperties(properties);
					service.addChild(param);
				}
				else if ("object-param".equals(name)) {
					service.addChild(readObjectParam(element));
				}
			}
		}
		return service;
	}

	private static ValuesParam readValuesParam(Element pElement, String pAppearIn) {
		ValuesParam param = new ValuesParam();
		readNameAndDescription(param, pElement);
		List values = new ArrayList();
		for (Iterator iterator = getChildElements(pElement, "value").iterator(); iterator.hasNext(); ) {
			values.add(getText((Element)iterator.next()));
		}
		param.setValues(values);
		param.setAppearIn(pAppearIn);
		return param;
	}

	/**
	 * Each field of the object becomes a Property holding the trimmed text of the field, so nested
	 * objects and collections are flattened to their text.
	 */
	private static ObjectParam readObjectParam(Element pElement) {
		ObjectParam param = new ObjectParam();
		readNameAndDescription(param, pElement);
		List properties = new ArrayList();
		List objects = getChildElements(pElement, "object");
		// Only the first object is read; without one the param has no type and an empty property
		// list.
		if (!objects.isEmpty()) {
			Element object = (Element)objects.get(0);
			param.setType(object.getAttribute("type"));
			for (Iterator iterator = getChildElements(object, "field").iterator(); iterator.hasNext(); ) {
				Element field = (Element)iterator.next();
				properties.add(createProperty(field.getAttribute("name"), getText(field)));
			}
		}
		param.setProperties(properties);
		return param;
	}

	private static Property createProperty(String pName, String pValue) {
		Property property = new Property();
		property.setName(pName);
		property.setValue(pValue);
		return property;
	}

	private static void readNameAndDescription(Parameter pParam, Element pElement) {
		pParam.setName(getChildText(pElement, "name"));
		pParam.setDescription(getChildText(pElement, "description"));
	}

	/**
	 * @return the child elements with the tag name, or all of them when the name is null
	 */
	private static List getChildElements(Element pParent, String pTagName) {
		List result = new ArrayList();
		// Only direct children are returned; text, comments and deeper elements are skipped.
		for (Node node = pParent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& (pTagName == null || pTagName.equals(((Element)node).getTagName()))) {
				result.add(node);
			}
		}
		return result;
	}

	/**
	 * @return the trimmed text of the first child element with the tag name, null when there is none
	 */
	private static String getChildText(Element pParent, String pTagName) {
		List children = getChildElements(pParent, pTagName);
		// Only the first matching child is read; later ones are ignored.
		return children.isEmpty() ? null : getText((Element)children.get(0));
	}

	private static String getText(Element pElement) {
		// The text of all descendants is joined, then trimmed: "<value> a </value>" gives "a".
		return pElement.getTextContent().trim();
	}
}
