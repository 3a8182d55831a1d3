/*
 * Maps the numeric string ids used in a scratch file to the IDE's build optimization levels. Each
 * constant pairs an id with the level it stands for, and fromString finds a constant by its id.
 * The Default constant with id "7" resolves to the same Debug level as id "6".
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import com.st.stm32cube.ide.mcu.build.setup.BuildOptimizationLevelEnum;

public enum ScratchBuildOptimizationLevelEnum {
	None("0", BuildOptimizationLevelEnum.None),
	Optimize("1", BuildOptimizationLevelEnum.Optimize),
	More("2", BuildOptimizationLevelEnum.More),
	Most("3", BuildOptimizationLevelEnum.Most),
	Size("4", BuildOptimizationLevelEnum.Size),
	Speed("5", BuildOptimizationLevelEnum.Speed),
	Debug("6", BuildOptimizationLevelEnum.Debug),
	
	//DEFAULT IS SPECIFIC TO SCRATCH FILE. DEFAULT = DEBUG
	Default("7", BuildOptimizationLevelEnum.Debug),
	
	;

	private String id;
	private BuildOptimizationLevelEnum buildOptimizationLevel;

	private ScratchBuildOptimizationLevelEnum(String id, BuildOptimizationLevelEnum buildOptimizationLevel) {
		this.id = id;
		this.buildOptimizationLevel = buildOptimizationLevel;
	}

	/**
	 * Scans the constants in declaration order and compares ids exactly. For example, "2" returns
	 * More, and "7" returns Default, whose mapped level is Debug. Null, empty or unmatched input
	 * such as "8" or " 2" reaches the throw.
	 */
	public static ScratchBuildOptimizationLevelEnum fromString(String optimizationLevel) throws IllegalArgumentException {
		if (optimizationLevel != null && !optimizationLevel.isEmpty()) {
			for (ScratchBuildOptimizationLevelEnum c : ScratchBuildOptimizationLevelEnum.values()) {
				if (c.id.equals(optimizationLevel)) {
					return c;
				}
			}
		}
		throw new IllegalArgumentException("Unknown build optimization level: " + optimizationLevel);
	}

	/**
	 * Two constants can return the same level, so mapping back from a level to a single scratch id
	 * is not one-to-one.
	 */
	public BuildOptimizationLevelEnum toBuildOptimizationLevelEnum() {
		return buildOptimizationLevel;
	}

}
