/*
 * Links the given file into a project as a file resource under the file's own name and reports the
 * outcome as IDE service return data. A CoreException from the link step is logged and mapped to
 * code 501; otherwise SUCCESS is returned.
 */
package com.st.stm32cube.ide.common.services.adapted.core.rootMode;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.UiMessages;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;

import java.io.File;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class ProjectRootModeSetupRcpServiceProcess {

	/**
	 *
	 * Project Root Mode Setup service return code
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {

		/* 0 */ SUCCESS(0),

		ERROR__RESOURCESSETUP__PROCESS_INTERNAL(501, UiMessages.ProjectRootModeSetupService_Error_Resources_ProcessInternal_Text);

		/**
		 * return code value
		 */
		private int code;

		/**
		 * message if any
		 */
		private String message;

		/**
		 * constructor
		 */
		private ReturnCode(int code) {
			this(code, null);
		}

		/**
		 * constructor
		 */
		private ReturnCode(int code, String message) {
			this.code = code;
			this.message = message;
		}

		/**
		 * Gets the return code
		 *
		 * @return the return code
		 */
		@Override
		public int getReturnCode() {
			return this.code;
		}

		/**
		 * Gets transparent message to be displayed when relevant
		 *
		 * @return the message
		 */
		@Override
		public String getMessage() {
			// Constants without a message, such as SUCCESS, report their enum name.
			if (this.message == null) {
				return this.toString();
			} else {
				return this.message;
			}
		}
	}


	/**
	 * The file's name is read while building the call's arguments, so a null file throws a
	 * NullPointerException, which the CoreException handler does not catch.
	 */
	public IdeServiceReturnData run(final Logger logger, final IProject projectToCreate, final File iocFileToAdd ) {

		try {
			ProjectUtilities.addProjectLinkedFileResource(projectToCreate, iocFileToAdd, iocFileToAdd.getName());
		} catch (final CoreException e) {
			// The failure is written to the plugin log and also reported through the given logger
			// together with the exception message.
			MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
			return IdeServiceReturnData.logExit(
					logger,
					ReturnCode.ERROR__RESOURCESSETUP__PROCESS_INTERNAL,
					e.getMessage());
		}

		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);

	}


}
