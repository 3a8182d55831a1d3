/*
 * Reads a V1 scratch file rooted at a "Project" element, where only the full project path is
 * stored. The root project name and the workspace path are both split out of that one path. Every
 * other query answers a fixed value: C nature, single-project workspace, TrustZone disabled,
 * non-secure, no memories, and null or false for build settings.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser;

import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchCpuCoreSecureModeEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchMemory;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchTargetAdapterEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchWorkspaceTypeEnum;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class CubeScratchFileV1Parser extends CubeScratchFileVxParserAbstract {

	public CubeScratchFileV1Parser(File cubeScratchFile) throws ParserConfigurationException, SAXException, IOException {
		super(cubeScratchFile);
	}

	private String getFullProjectName() {
		return getStringItemFromRoot("ProjectName"); //$NON-NLS-1$
	}

	@Override
	public String getRootProjectName() {
		// "ProjectName" holds a full path whose last segment is the name, e.g. "/ws/demo" gives
		// "demo".
		String fullProjectName = getFullProjectName();
		if(fullProjectName == null) {
			return null;
		}
		File projectRepository = new File(fullProjectName);
		return projectRepository.getName();
	}

	@Override
	public String getWorkspacePath() {
		String fullProjectName = getFullProjectName();
		if(fullProjectName == null) {
			return null;
		}
		// getParent gives the directory above the project, e.g. "/ws/demo" gives "/ws"; a bare
		// name such as "demo" has no parent and yields null.
		File projectRepository = new File(fullProjectName);
		return projectRepository.getParent();
	}

	@Override
	public String getWorkspaceType() {
		return ScratchWorkspaceTypeEnum.SINGLE_PROJECT.toString();
	}

	@Override
	public String getProjectNature(String projectName) {
		// The nature is "C" whatever project name is passed.
		return "C";
	}

	@Override
	public String getHeapSize(CubeScratchFileConfig config) {
		return null;
	}

	@Override
	public String getStackSize(CubeScratchFileConfig config) {
		return null;
	}

	@Override
	public String getStackAddress(CubeScratchFileConfig config) {
		return null;
	}

	@Override
	public Set<ScratchMemory> getMemories(CubeScratchFileConfig config) {
		// Returns an empty set rather than null, so iteration works without a null check.
		Set<ScratchMemory> memorySet = new HashSet<>();
		return memorySet;
	}

	@Override
	public String getCpuCore(CubeScratchFileConfig config) {
		return null;
	}

	@Override
	public String getFpu(CubeScratchFileConfig config) {
		return null;
	}

	@Override
	public String getStartupFile(CubeScratchFileConfig config) {
		return null;
	}

	@Override
	public boolean isStaticLibraryProject() {
		return false;
	}

	@Override
	protected String getRoot() {
		// Root element name, the same one the V2 parser uses.
		return "Project";
	}

	@Override
	public String getTrustZoneUsage() {
		return ScratchTargetAdapterEnum.TZ_DISABLED.getKey();
	}

	@Override
	public String getSecure(String projectName) {
		return ScratchCpuCoreSecureModeEnum.NonSecure.getKey();
	}

	@Override
	public String getIocFileName() {

		// Built from the last path segment, so "/ws/demo" gives "demo.ioc".
		return getRootProjectName() + ".ioc";
	}

	@Override
	public Boolean isRemoveIsrVector(CubeScratchFileConfig config) {
		return false;
	}

	@Override
	public Boolean isAddOTA(CubeScratchFileConfig config) {
		return false;
	}

	@Override
	public Boolean isAddBootInfo(CubeScratchFileConfig config) {
		return false;
	}

	@Override
	public String getMmtDefaultSuffixSection(CubeScratchFileConfig config) {
		return null;
	}

}
