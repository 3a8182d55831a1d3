package com.st.stm32cube.ide.common.services.core;

/**
 * Super class for implementing a service. It provides the lookup of an option by its key.
 */
public abstract class IdeServiceAbstract implements IIdeService {

	public IdeServiceAbstract() {
		super();
	}

	@Override
	public IdeServiceOption getOption(String key) {
		for(IdeServiceOption option: getOptionSet()) {
			if(option.getKey().equals(key)) {
				return option;
			}
		}
		return null;
	}

}
