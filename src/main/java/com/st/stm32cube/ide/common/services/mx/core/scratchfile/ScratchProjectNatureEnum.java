package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;

import java.util.Locale;

public enum ScratchProjectNatureEnum {

	C(ProjectLanguageEnum.C),
	Cpp(ProjectLanguageEnum.CPP),
	
	//DTS IS NOT A CUBE-IDE HANDLED LANGUAGE
	//ScratchProjectNatureEnum is specific to scratch file specifications, where code generation can be performed in DTS.
	//NATURE IS NOT USED WITH DTS (NULL)
	Dts(null),
	;

	private ProjectLanguageEnum lang;

	private ScratchProjectNatureEnum(ProjectLanguageEnum lang) {
		this.lang = lang;
	}

	public static ScratchProjectNatureEnum fromString(String nature) throws IllegalArgumentException {
		
		if (nature != null) {
			switch (nature.toLowerCase(Locale.ENGLISH)) {
			case "c":
				return ScratchProjectNatureEnum.C;
			case "cpp":
				return ScratchProjectNatureEnum.Cpp;
			case "dts":
				return ScratchProjectNatureEnum.Dts;
			default:
				break;
			}
		}
		throw new IllegalArgumentException("Unknown project nature (aka. project language): " + nature);
	}

	public ProjectLanguageEnum getProjectLanguage() {
		return this.lang;
	}
	
}
