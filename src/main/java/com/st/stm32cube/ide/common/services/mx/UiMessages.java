/*
 * Holds the user-visible texts of the services as an Eclipse NLS message class. At class
 * initialization the static block calls NLS.initializeMessages with this class's canonical name,
 * which loads the UiMessages properties bundle from this package and writes each key's value into
 * the public static String field of the same name. Other code only reads these fields, and the
 * first read of any of them triggers class initialization, so the block has run before a value is
 * used. The private constructor keeps the class from being instantiated.
 */
package com.st.stm32cube.ide.common.services.mx;

import org.eclipse.osgi.util.NLS;

/**
 * UiMessages class - UI messages repository.<br>
 */
public class UiMessages extends NLS {
	
	/* - - - - - - - - - - - - - - - - - - -
	 * Static attributes section.
	 * - - - - - - - - - - - - - - - - - - - */
	
	public static String ScratchParser_Error_Version_Undef_Text;
	/**
	 * Field names double as bundle keys, so renaming a field without renaming its key leaves the
	 * field holding NLS's placeholder for a missing message instead of a real text.
	 */
	public static String ScratchParser_Error_Version_UnSupported_Text;
	
	/**
	 * NLS fills only fields that are public, static and not final; marking any of these final
	 * would stop the bundle value from ever being written into it.
	 */
	public static String ScratchChecker_Error_Version_UnSupported_Text;
	public static String ScratchChecker_Error_Structure_Undefined_Text;
	
	/**
	 * Locale variants of the bundle, named with a suffix such as _fr, are tried from most to least
	 * specific before the base file, so each value follows the default locale at load time.
	 */
	public static String CmdLineParser_Step_LookForService_Text;
	public static String CmdLineParser_Step_GotService_Text;
	public static String CmdLineParser_Step_LookForServiceOptions_Text;
	public static String CmdLineParser_Step_CheckServiceOptions_Text;
	
	/**
	 * Loading copies the text verbatim; any placeholders such as {0} stay in the string until the
	 * caller formats it.
	 */
	public static String CmdLineParser_Check_BooleanOption_Issue_Text;
	
	/**
	 * A key in the bundle with no matching field here is simply not loaded into anything, so
	 * removing a field does not break loading.
	 */
	public static String CmdLineParser_Check_BadlyFormedArg_Issue_Text;
	public static String CmdLineParser_Check_IgnoredArg_Issue_Text;
	public static String CmdLineParser_Check_MissingOption_Issue_Text;
	
	/**
	 * The _Text and _Pattern fields are separate keys, each loaded on its own, so editing one in
	 * the bundle leaves the other unchanged.
	 */
	public static String CmdLineParser_Usage_ServiceUsage_Text;
	public static String CmdLineParser_Usage_ServiceUsage_Pattern;
	
	public static String CmdLineParser_Usage_ServiceOptionsUsage_Text;
	public static String CmdLineParser_Usage_ServiceOptionsUsage_Pattern;
	
	/**
	 * The plain and short option key texts are independent entries; nothing here links them, so
	 * both must exist in the bundle for each to get a real value.
	 */
	public static String CommonInputsCheckService_OptionKeyPlain_CubeScratchFile_Text;
	public static String CommonInputsCheckService_OptionKeyShort_CubeScratchFile_Text;
	public static String CommonInputsCheckService_OptionUsage_CubeScratchFile_Text;
	
	public static String CommonInputsCheckService_Error_CubeScratchFile_IO_Text;
	public static String CommonInputsCheckService_Error_CubeScratchFile_BadlyFormed_Text;
	public static String CommonInputsCheckService_Error_CubeScratchFile_Unsupported_Text;
	
	/**
	 * Declaration order carries no meaning for loading: fields are matched to bundle keys by name
	 * only, so groups may be reordered freely.
	 */
	public static String CommonInputsCheckService_OptionKeyPlain_Service_Text;
	public static String CommonInputsCheckService_Description_Text;
	
	public static String CleanupService_OptionKeyPlain_Service_Text;
	public static String CleanupService_Description_Text;
	
	public static String CleanupService_OptionKeyPlain_CubeScratchFile_Text;
	public static String CleanupService_OptionKeyShort_CubeScratchFile_Text;
	public static String CleanupService_OptionUsage_CubeScratchFile_Text;
	
	/**
	 * Adding a message for a new option means declaring a public static String field here and
	 * adding a key with exactly the same name to the bundle.
	 */
	public static String BuildSetupService_OptionKeyPlain_Service_Text;
	public static String BuildSetupService_Description_Text;
	
	public static String BuildSetupService_OptionKeyPlain_BuildType_Text;
	public static String BuildSetupService_OptionUsage_BuildType_Text;
	
	/**
	 * Error texts are loaded the same way as option texts; which ones are shown is decided by the
	 * code that reads them.
	 */
	public static String BuildSetupService_Error_Project_LanguageNotSupported_Text;
	public static String BuildSetupService_Error_Build_TypeNotSupported_Text;
	
	public static String BuildUpdateService_OptionKeyPlain_Service_Text;
	public static String BuildUpdateService_Description_Text;
	
	public static String BuildUpdateService_OptionKeyPlain_BuildType_Text;
	public static String BuildUpdateService_OptionUsage_BuildType_Text;
	
	public static String BuildUpdateService_Error_Project_LanguageNotSupported_Text;
	public static String BuildUpdateService_Error_Build_TypeNotSupported_Text;
	/**
	 * Values are assigned once during class initialization; nothing in this class reassigns them
	 * afterwards.
	 */
	public static String BuildUpdateService_Error_BuildInfo_NotExist_Text;
	public static String BuildUpdateService_Error_Inputs_LackingConfigCandidates_Text;
	
	public static String UpdateScopeFinderService_OptionKeyPlain_Service_Text;
	public static String UpdateScopeFinderService_Description_Text;
	
	/**
	 * The groups are kept per service by name prefix only; NLS itself sees one flat set of keys.
	 */
	public static String ProjectSetupService_Error_Project_NotExist_Text;
	public static String ProjectSetupService_OptionKeyPlain_Service_Text;
	public static String ProjectSetupService_Description_Text;
	
	public static String ProjectSetupService_OptionKeyPlain_Language_Text;
	public static String ProjectSetupService_OptionUsage_Language_Text;
	
	public static String ProjectSetupService_OptionKeyPlain_Source_Text;
	public static String ProjectSetupService_OptionKeyShort_Source_Text;
	public static String ProjectSetupService_OptionUsage_Source_Text;
	
	public static String ProjectSetupService_Error_Project_LanguageNotSupported_Text;
	public static String ProjectSetupService_Error_Project_SourceTypeNotSupported_Text;
	
	/**
	 * A service whose key is missing from the bundle still has a non-null field, because NLS
	 * assigns the placeholder text rather than leaving it null.
	 */
	public static String ResourcesSetupService_OptionKeyPlain_Service_Text;
	public static String ResourcesSetupService_Description_Text;
	
	public static String StartupSetupService_OptionKeyPlain_Service_Text;
	public static String StartupSetupService_Description_Text;
	
	public static String LinkScriptSetupService_OptionKeyPlain_Service_Text;
	public static String LinkScriptSetupService_Description_Text;
	
	public static String DeviceTreeSetupService_OptionKeyPlain_Service_Text;
	public static String DeviceTreeSetupService_Description_Text;
	
	public static String ThreadSafeSetupService_OptionKeyPlain_Service_Text;
	public static String ThreadSafeSetupService_Description_Text;
	
	public static String BuildSetupUpdateService_OptionKeyPlain_Service_Text;
	public static String BuildSetupUpdateService_Description_Text;
	
	public static String ProjectUpdateService_OptionKeyPlain_Service_Text;
	public static String ProjectUpdateService_Description_Text;
	
	/**
	 * Each field costs one lookup at load, so every key of the bundle is read when the class
	 * initializes, not when a field is first used.
	 */
	public static String ProjectUpdateService_Error_Project_NotSupported_Text;
	
	public static String LinkScriptUpdateService_OptionKeyPlain_Service_Text;
	public static String LinkScriptUpdateService_Description_Text;
	
	public static String LinkUpdateService_Error_Inputs_LackingConfigCandidates_Text;
	
	public static String ThreadSafeUpdateService_OptionKeyPlain_Service_Text;
	public static String ThreadSafeUpdateService_Description_Text;
	
	public static String MxGenerateProjectService_OptionKeyPlain_Service_Text;
	public static String MxGenerateProjectService_Description_Text;
	
	public static String MxUpdateProjectService_OptionKeyPlain_Service_Text;
	public static String MxUpdateProjectService_Description_Text;
	
	public static String MxSetupDebugService_OptionKeyPlain_Service_Text;
	public static String MxSetupDebugService_Description_Text;
	
	public static String MxUpdateDebugService_OptionKeyPlain_Service_Text;
	public static String MxUpdateDebugService_Description_Text;
	
	public static String DebugUpdateService_Error_Inputs_LackingConfigCandidates_Text;
	
	/**
	 * The checker error texts form the largest group; each one is an ordinary field with its own
	 * bundle key like the rest.
	 */
	public static String MxScratchFileChecker_UnSupportedToolChain_Error_Text;
	public static String MxScratchFileChecker_WorkspaceDescription_Error_Text;
	public static String MxScratchFileChecker_ProjectNameDescription_Error_Text;
	public static String MxScratchFileChecker_DeviceDescription_Error_Text;
	public static String MxScratchFileChecker_UnsupportedMultipleDeviceDescription_Error_Text;
	public static String MxScratchFileChecker_UnsupportedMultipleBoardDescription_Error_Text;
	public static String MxScratchFileChecker_ConfigurationDescription_Error_Text;
	public static String MxScratchFileChecker_LinkedFileAccess_Error_Text;
	public static String MxScratchFileChecker_LinkedLibraryAccess_Error_Text;
	public static String MxScratchFileChecker_ProjectNatureDescription_Error_Text;
	public static String MxScratchFileChecker_LackingProjectLanguage_Error_Text;
	public static String MxScratchFileChecker_StackAddressDescription_Error_Text;
	public static String MxScratchFileChecker_StackSizeDescription_Error_Text;
	public static String MxScratchFileChecker_HeapSizeDescription_Error_Text;
	public static String MxScratchFileChecker_MemoryDescription_Error_Text;
	public static String MxScratchFileChecker_CpuCoreDescription_Error_Text;
	public static String MxScratchFileChecker_FpuCoreDescription_Error_Text;
	public static String MxScratchFileChecker_StartupFileDescription_Error_Text;
	public static String MxScratchFileChecker_ReferenceHalDriversRepository_Error_Text;
	public static String MxScratchFileChecker_ReferenceCmsisRepository_Error_Text;
	public static String MxScratchFileChecker_OptimizationDescription_Error_Text;
	public static String MxScratchFileChecker_IocFileAccess_Error_Text;
	public static String MxScratchFileChecker_TrustZoneUsage_Error_Text;
	public static String MxScratchFileChecker_CpuMode_Error_Text;
	public static String MxScratchFileChecker_WorkspaceType_Error_Text;
	public static String MxScratchFileChecker_HeterogeneousSourceStructure_Error_Text;
	public static String MxScratchFileChecker_ProjectStructureMode_Error_Text;
	public static String MxScratchFileChecker_LinkScriptFileDescription_Error_Text;
	public static String MxScratchFileChecker_ThreadSafeDescription_Error_Text;
	public static String MxScratchFileChecker_ThreadSafeFileDescription_Error_Text;
	
	/**
	 * These adapter checker texts load from the same bundle as the checker texts above; only the
	 * name prefix tells the two groups apart.
	 */
	public static String MxScratchFileIdeAdapterChecker_UnSupportedTarget_Error_Text;
	public static String MxScratchFileIdeAdapterChecker_UnSupportedCpuCore_Error_Text;
	public static String MxScratchFileIdeAdapterChecker_UnSupportedMemoryDescription_Error_Text;
	public static String MxScratchFileIdeAdapterChecker_UnSupportedMemoryAccessType_Error_Text;
	public static String MxScratchFileIdeAdapterChecker_UnSupportedMultipleTarget_Error_Text;
	public static String MxScratchFileIdeAdapterChecker_UnsupportedOptimizationLevel_Error_Text;
	
	/**
	 * Field names are case-sensitive keys, so a key whose case differs from the field name does
	 * not match and the field gets the placeholder.
	 */
	public static String ProjectRootModeSetupService_OptionKeyPlain_Service_Text;
	public static String ProjectRootModeSetupService_Description_Text;
	
	public static String IndexerService_OptionKeyPlain_Service_Text;
	public static String IndexerService_Description_Text;
	public static String IndexerService_OptionKeyPlain_CubeScratchFile_Text;
	public static String IndexerService_OptionKeyShort_CubeScratchFile_Text;
	/**
	 * Last field filled by the static block below; any field added after it is handled the same
	 * way as long as it is public, static and not final.
	 */
	public static String IndexerService_OptionUsage_CubeScratchFile_Text;
	
	static {
		// initialize resource accesses and error message changes here
		NLS.initializeMessages(UiMessages.class.getCanonicalName(), UiMessages.class);
	}
	
	/* - - - - - - - - - - - - - - - - - - -
	 * Constructors & services section.
	 * - - - - - - - - - - - - - - - - - - - */
	
	private UiMessages() {
	}
	
}
