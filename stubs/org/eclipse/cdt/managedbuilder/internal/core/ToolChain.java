/*
 * Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.internal.core.ToolChain): only the members this project
 * uses.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * A tool chain holding its options by option definition id.
 */
public class ToolChain implements IToolChain {

	private final String id;

	private final Map<String, Option> options = new LinkedHashMap<>();

	public ToolChain(String id) {
		this.id = id;
	}

	/**
	 * Copy of a tool chain under a new id.
	 */
	public ToolChain(ToolChain base, String id) {
		this(id);
		for (Option option : base.getOptions()) {
			Object value = option.getValue();
			if (value instanceof String[]) {
				getOption(option.getSuperClassId()).setValue((String[]) value);
			} else {
				getOption(option.getSuperClassId()).setValue((String) value);
			}
		}
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public IOption getOptionBySuperClassId(String optionId) {
		return getOption(optionId);
	}

	Option getOption(String optionId) {
		return options.computeIfAbsent(optionId, Option::new);
	}

	/** @return the options of the tool chain */
	public Collection<Option> getOptions() {
		return options.values();
	}
}
