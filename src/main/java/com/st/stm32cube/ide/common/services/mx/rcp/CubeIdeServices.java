/*
 * Entry point of the Equinox application. It loads the log4j configuration, can pause so a
 * debugger has time to attach, parses the command line, and turns off workspace auto-building. It
 * then looks up an optional RMI mailbox, runs the service the parser chose and stores a summary in
 * the eclipse.exitdata property. Finally it restores auto-building and returns the service's
 * numeric code. The static logger is set in start and shared with the rest of the run.
 */
package com.st.stm32cube.ide.common.services.mx.rcp;

import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.rcp.cmdline.parser.CmdLineParser;
import com.st.stm32cube.ide.common.services.mx.rcp.rmi.IMailBox;
import com.st.stm32cube.ide.common.services.version.VersionProvider;

import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * In charge of invoking the required RCP service implementation
 */
public class CubeIdeServices implements IApplication {

	/**
	 * Enables WAITING at the BEGINNING of the application to activate the debugger
	 */
	private static final String ENV_CUBEIDE_SERVICES_REMOTEDEBUG_MODE = "STM32CUBEIDE_SERVICES_REMOTEDEBUG_MODE"; //$NON-NLS-1$
	/**
	 * Ten seconds, in milliseconds as Thread.sleep expects.
	 */
	private static final int ENV_CUBEIDE_SERVICES_REMOTEDEBUG_MODE_TIMEOUT = 10 * 1000;
	
	/**
	 * Returned value in case of success
	 */
	public static final int RETURNCODE_SUCCESS = 0;

	/**
	 * Main logger
	 */
	static public Logger logger;

	@Override
	public Object start( IApplicationContext context ) throws Exception {
		// Assigns the shared static logger; it stays unset until start runs.
		logger = LogManager.getLogger(this.getClass().getName());
		LoggerContext logContext = (LoggerContext) LogManager.getContext(false);
		// Loads log4j2.xml through the thread's context class loader. The file must be found
		// there, because the resource URL is converted with toURI without any check.
		logContext.setConfigLocation(Thread.currentThread().getContextClassLoader().getResource("log4j2.xml").toURI());

		logger.info( UiMessages.Application_Step_Start_Text );
		logger.info( String.format( UiMessages.Application_Step_Version_Text, VersionProvider.getProductVersion(),
				VersionProvider.getBuildVersion() ) );

		// -----------------------------------
		// Sleep if needed to let attach the Debugger
		// -----------------------------------
		if (Boolean.parseBoolean(System.getenv(ENV_CUBEIDE_SERVICES_REMOTEDEBUG_MODE))) {
			// Boolean.parseBoolean gives true only for "true" in any letter case; if the variable
			// is unset, getenv returns null and parseBoolean gives false.
			logger.info( String.format(UiMessages.Application_Step_DebugSleepStart_Text, ENV_CUBEIDE_SERVICES_REMOTEDEBUG_MODE, ENV_CUBEIDE_SERVICES_REMOTEDEBUG_MODE_TIMEOUT) );
			Thread.sleep(ENV_CUBEIDE_SERVICES_REMOTEDEBUG_MODE_TIMEOUT);
			logger.info( UiMessages.Application_Step_DebugSleepEnd_Text);

		}

		logger.info( UiMessages.Application_Step_CommandLineAnalysis_Text );
		@SuppressWarnings( "unchecked" )
		Map<String, ?> args = (Map<String, ?>) context.getArguments();
		CmdLineParser cmdLineParser = new CmdLineParser( logger );
		// Equinox stores the raw program arguments under the "application.args" key.
		CmdLineParser.ReturnCode returnCode = cmdLineParser.parse( (String[]) args.get( "application.args" ) );
		if ( !returnCode.equals( CmdLineParser.ReturnCode.SUCCESS ) ) {
			cmdLineParser.showUsage();
			logger.info( UiMessages.Application_Step_End_Text );
			// A parse failure shows usage and ends before the workspace is touched, returning the
			// parser's numeric code.
			return new IdeServiceReturnData( returnCode.getReturnCode(), returnCode.getMessage() ).getReturnCode();
		}

		logger.info( UiMessages.Application_Step_Run_Text );
		// The workspace counts as brand new when it holds no projects at this point.
		boolean isBrandNewWorkspace = true;
		boolean isAutoBuild = false;
		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		if (workspace.getRoot().getProjects().length > 0) {
			isBrandNewWorkspace = false;
		}

		IWorkspaceDescription description = workspace.getDescription();
		// The current auto-build setting is saved before it is turned off, so it can be restored
		// after the service runs.
		isAutoBuild = description.isAutoBuilding();
		description.setAutoBuilding(false);
		try {
			// A CoreException is ignored, so the service then runs with whatever auto-build
			// setting the workspace keeps.
			workspace.setDescription(description);
		} catch (CoreException e) {
			// ignored
		}

		// retrieve the RMI server mailbox
		IMailBox mailBox = getServerMailBox(cmdLineParser.getRmiServerPort());

		// Runs the service instance the parser selected, with the option map it built.
		IdeServiceReturnData returnData = cmdLineParser.getServiceInstance().run(
				logger,
				cmdLineParser.getOptionMap() );
		if ( returnData.getReturnCode() != RETURNCODE_SUCCESS ) {
			logger.error(String.format(UiMessages.Application_Step_Fail_Text, returnData.getReturnCode(),
					returnData.getReturnMessage()));
			cmdLineParser.showUsage();
		}
		logger.info( UiMessages.Application_Step_End_Text );
		
		// if RMI then clear exitdata
		if ( mailBox != null && !Boolean.parseBoolean(System.getenv(ENV_CUBEIDE_SERVICES_REMOTEDEBUG_MODE))) {
			// When an RMI mailbox was found and debug mode is off, the exit data is left empty.
			// Otherwise it reads "<severity> (<code>): <message>", for example a failing code 2
			// with message m gives "<severity> (2): m".
			System.setProperty( "eclipse.exitdata", "" );
		} else {
			System.setProperty( "eclipse.exitdata", 
					String.format("%s (%s): %s", returnData.getReturnMessageSeverity().toString(), returnData.getReturnCode(), returnData.getReturnMessage()));
		}

		// Auto-building is restored only for a workspace that already had projects; a brand new
		// workspace keeps it off.
		if (!isBrandNewWorkspace) {
			description.setAutoBuilding(isAutoBuild);
			try {
				workspace.setDescription(description);
			} catch (CoreException e) {
				// ignored
			}
		}
		
		// The int is autoboxed and returned as the application's exit object; 0 means success.
		return returnData.getReturnCode();
	}

	@Override
	public void stop() {
	}

    /**
     * Retrieve the mailBox on the RMI server.
     */
    private IMailBox getServerMailBox(Integer rmiServerPort) {
        // Returns null when no port is given, when the registry call throws RemoteException or
        // NotBoundException, or when the bound object is not an IMailBox.
        IMailBox mailBox = null;
        if (rmiServerPort != null) {
			try {
				Registry registry = LocateRegistry.getRegistry(rmiServerPort);
				// The binding name comes from IMailBox.getRmiServerMailBoxStub for this port.
				Remote r = registry.lookup(IMailBox.getRmiServerMailBoxStub(rmiServerPort));
				if( r instanceof IMailBox ) {
					mailBox = (IMailBox)r;
				}
			} catch (RemoteException | NotBoundException e) {
			}
		}
        return mailBox;
    }


}
