/*
 * Combines several parsed configurations into one. Each add folds in global init params by name
 * and services by key, and gathers removal keys. getMergedServices then drops the removed services
 * and wraps what remains in a new Configuration with a single GlobalParam. State builds up across
 * calls, so adding configurations in order lets later ones replace earlier ones.
 */
package org.welvelix.eclipse.core.exoservices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServicesMerger {
	private Map mGlobalParams;
	private Map mServices;
	private List mRemoveServices;
	
	public ServicesMerger() {
		mGlobalParams = new HashMap();
		mServices = new HashMap();
		mRemoveServices = new ArrayList();
	}
	
	public void add(Configuration pConfig) {
		if (pConfig == null) {
			return;
		}
		this.mergeGlobalParam(pConfig.getGlobalParam());
		this.mergeServices(pConfig.getServiceConfigurations());
		List removeServices = pConfig.getRemoveServices();
		if (removeServices != null) {
			this.mRemoveServices.addAll(removeServices);
		}
	}
	
	public void add(List pConfigs) {
		if (pConfigs == null) {
			return;
		}
		for (Iterator iterator = pConfigs.iterator(); iterator.hasNext(); ) {
			this.add((Configuration)iterator.next());
		}
	}
	
	public Configuration getMergedServices() {
		// Removals are applied here rather than in add, so a removal takes effect even against a
		// service from a configuration added after it.
		this.removeServices();
		Configuration config = new Configuration();
		GlobalParam gp       = new GlobalParam();
		gp.setInitParams(convertToList(mGlobalParams.values()));
		List list = new ArrayList();
		list.add(gp);
		config.setGlobalParam(list);		
		// Map values come out in HashMap order, not in the order the services were added.
		config.setServiceConfigurations(this.convertToList(mServices.values()));
		// The removals are handed on, so that when this result is merged again (as
		// PortalSettingsBuilder does with the portal services) they still drop the services of the
		// other configurations.
		config.setRemoveServices(this.convertToList(mRemoveServices));
		return config;
	}
	
	private void mergeGlobalParam(List pGlobalParam) {
		if (pGlobalParam == null) {
			return;
		}
		if (pGlobalParam.isEmpty()) {
			return;
		}
		
		// Only the first GlobalParam of a configuration is read.
		GlobalParam gp = (GlobalParam)pGlobalParam.get(0);
		List initParams = gp.getInitParams();
		if (initParams == null) {
			return;
		}
		
		for (Iterator iterator = initParams.iterator(); iterator.hasNext(); ) {
			ValuesParam params = (ValuesParam)iterator.next();
			if (params.getName() == null) {
				continue;
			}
			ValuesParam existingParams = (ValuesParam)mGlobalParams.get(params.getName());
			// Stickiness carries over to the replacement: if "x" was added sticky and a later "x"
			// is not, the later one is stored and marked sticky.
			if (existingParams != null && existingParams.isSticky()) {
				params.setSticky(true);
			}
			mGlobalParams.put(params.getName(), params);
		}
		
	}
	
	private void mergeServices(List pServices) {
		if (pServices == null) {
			return;
		}
		for (Iterator iterator = pServices.iterator(); iterator.hasNext(); ) {
			ServiceConfiguration service = (ServiceConfiguration)iterator.next();
			String key = service.getKey();
			if (key == null) {
			  // A service without a key is filed under its type, and one with neither is skipped;
			  // a later service with the same key replaces the earlier one.
			  key = service.getType();	
			}
			if (key == null) {
				continue;
			}
			mServices.put(key, service);
		}
	}
	
	private void removeServices() {
		for (Iterator iterator = mRemoveServices.iterator(); iterator.hasNext(); ) {
			String key = (String)iterator.next();
			mServices.remove(key);
		}
	}
	
	private List convertToList(Collection c) {
		List result = new ArrayList();
		if (c == null) {
			return result;
		}
		for (Iterator iterator = c.iterator(); iterator.hasNext(); ) {
			result.add(iterator.next());
		}
		return result;
	}
	
	
}
