// Stand-in for Bukkit's ServicesManager: where services such as Vault's Economy are found.
package org.bukkit.plugin;

public interface ServicesManager {
	<T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
