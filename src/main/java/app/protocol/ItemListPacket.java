package app.protocol;

import app.collect.ArrayUtils;

import java.util.List;

public final class ItemListPacket extends NodeUpdater {
	public final List<ConfigEntry> items;

	public ItemListPacket(String name, ConfigEntry[] configs) {
		// Size is 10 per config plus 2, so three configs give 32. The array is cloned before
		// wrapping.
		super(name, configs.length * 10 + 2);
		items = ArrayUtils.asList(configs.clone());
	}
}
