package com.talnonor.servicemanager;

import com.talnonor.businessobject.BusinessObjectDefinition;
import com.talnonor.warehouse.BusinessObjectAssembly;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds and caches the warehouse assembly of each business object type, from the type's
 * definition in the ServiceManager.
 */
public class AssemblyManager {

	/**
	 * Maps a type name to its finished assembly. It is only read or written under the instance
	 * lock.
	 */
	private final Map assemblies = new HashMap();

	/**
	 * Building may ask for another type's assembly on the same thread; only finished assemblies are
	 * cached, so a failed build is tried again next time.
	 *
	 * @return the assembly, or null when the name has no definition
	 */
	public synchronized BusinessObjectAssembly getBusinessObjectAssembly(String name) {
		// A null here means not built yet. Names without a definition are never stored, so they
		// are looked up again on every call.
		BusinessObjectAssembly assembly = (BusinessObjectAssembly) assemblies.get(name);
		if (assembly == null) {
			BusinessObjectDefinition definition = ServiceManager.getBusinessObjectDefinition(name);
			if (definition == null) {
				return null;
			}
			assembly = definition.createAssemblyInstructions();
			// The assembly is stored only after the build has returned, so an exception while
			// building leaves nothing cached.
			assemblies.put(name, assembly);
		}
		return assembly;
	}
}
