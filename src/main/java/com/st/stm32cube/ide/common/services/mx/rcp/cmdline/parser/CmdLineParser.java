package com.st.stm32cube.ide.common.services.mx.rcp.cmdline.parser;

import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.registry.IdeServicesRegistry;
import com.st.stm32cube.ide.common.services.mx.UiMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.logging.log4j.Logger;

/**
 * Analyses the command line: finds the requested service among the registered ones, maps the options to the
 * service's own options and checks that the mandatory ones are given.<br>
 * Command line: {@code <service> [-<option key>|-<option short key> <value>]... [-rmiServerPort <port>]}
 */
public class CmdLineParser {

	/** Prefix of an option on the command line */
	private static final String OPTION_PREFIX = "-"; //$NON-NLS-1$

	/** Option giving the port of the STM32CubeMX RMI registry on this machine */
	private static final String RMI_SERVER_PORT_OPTION = "rmiServerPort"; //$NON-NLS-1$

	/**
	 * Parsing return cases
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {
		ERROR__USAGE__NO_ARGS (90001),
		ERROR__SERVICE__NOTFOUND (90002),
		ERROR__OPTION__BADLYFORMED (90003),
		ERROR__OPTION__BOOLEAN (90004),
		ERROR__OPTION__MISSING (90005),
		ERROR__RMI__BADPORT (90006),

		SUCCESS (0)
		;

		private int code;

		private ReturnCode(int code) {
			this.code = code;
		}

		@Override
		public int getReturnCode() {
			return this.code;
		}

		@Override
		public String getMessage() {
			return toString();
		}
	}

	/** Communication channel to the tool output */
	private Logger logger;

	/** The requested service, once found */
	private IIdeService serviceInstance;

	/** The options given to the service, with their values */
	private Map<IdeServiceOption, Object> optionMap = new HashMap<>();

	/** The port of the RMI registry, null when not given */
	private Integer rmiServerPort;

	/**
	 * Constructor
	 *
	 * @param logger communication channel to the tool output
	 */
	public CmdLineParser(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Parses the command line.
	 *
	 * @param args the application arguments, may be null
	 * @return {@link ReturnCode#SUCCESS} when a service and its mandatory options were found
	 */
	public ReturnCode parse(String[] args) {
		if (args == null || args.length == 0) {
			return fail(ReturnCode.ERROR__USAGE__NO_ARGS);
		}

		logger.info(UiMessages.CmdLineParser_Step_LookForService_Text);
		for (String arg : args) {
			for (IIdeService service : IdeServicesRegistry.getInstance().getRegisteredIdeServices()) {
				if (serviceInstance == null && service.getKey().equals(arg)) {
					serviceInstance = service;
					logger.info(String.format(UiMessages.CmdLineParser_Step_GotService_Text, arg));
				}
			}
		}
		if (serviceInstance == null) {
			return fail(ReturnCode.ERROR__SERVICE__NOTFOUND);
		}

		logger.info(UiMessages.CmdLineParser_Step_LookForServiceOptions_Text);
		boolean isServiceSeen = false;
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			String value = (i + 1 < args.length && !args[i + 1].startsWith(OPTION_PREFIX)) ? args[i + 1] : null;
			if (!isServiceSeen && arg.equals(serviceInstance.getKey())) {
				isServiceSeen = true;
				continue;
			}
			String optionKey = arg.startsWith(OPTION_PREFIX) ? arg.replaceFirst("^-+", "") : null; //$NON-NLS-1$ //$NON-NLS-2$
			IdeServiceOption option = optionKey != null ? getServiceOption(optionKey) : null;
			if (RMI_SERVER_PORT_OPTION.equals(optionKey)) {
				try {
					rmiServerPort = Integer.valueOf(String.valueOf(value));
				} catch (NumberFormatException e) {
					logger.error(String.format(UiMessages.CmdLineParser_Check_BadlyFormedArg_Issue_Text, arg));
					return fail(ReturnCode.ERROR__RMI__BADPORT);
				}
				i++;
			} else if (option == null) {
				logger.warn(String.format(UiMessages.CmdLineParser_Check_IgnoredArg_Issue_Text, arg));
			} else if (option.isBoolean()) {
				if (value != null) {
					logger.error(String.format(UiMessages.CmdLineParser_Check_BooleanOption_Issue_Text, arg));
					return fail(ReturnCode.ERROR__OPTION__BOOLEAN);
				}
				optionMap.put(option, Boolean.TRUE);
			} else if (value == null) {
				logger.error(String.format(UiMessages.CmdLineParser_Check_BadlyFormedArg_Issue_Text, arg));
				return fail(ReturnCode.ERROR__OPTION__BADLYFORMED);
			} else {
				if (option.isMultiple()) {
					@SuppressWarnings("unchecked")
					List<String> values = (List<String>) optionMap.computeIfAbsent(option, o -> new ArrayList<String>());
					values.add(value);
				} else {
					optionMap.put(option, value);
				}
				i++;
			}
		}

		logger.info(UiMessages.CmdLineParser_Step_CheckServiceOptions_Text);
		for (IdeServiceOption option : serviceInstance.getOptionSet()) {
			if (!option.isOptional() && !optionMap.containsKey(option)) {
				logger.error(String.format(UiMessages.CmdLineParser_Check_MissingOption_Issue_Text, option.getKey()));
				return fail(ReturnCode.ERROR__OPTION__MISSING);
			}
		}
		return ReturnCode.SUCCESS;
	}

	/**
	 * Shows the usage of the requested service, or of every registered service when none was found.
	 */
	public void showUsage() {
		Collection<IIdeService> services = new TreeSet<>(Comparator.comparing(IIdeService::getKey));
		if (serviceInstance != null) {
			services.add(serviceInstance);
		} else {
			services.addAll(IdeServicesRegistry.getInstance().getRegisteredIdeServices());
		}
		logger.info(UiMessages.CmdLineParser_Usage_ServiceUsage_Text);
		for (IIdeService service : services) {
			logger.info(String.format(UiMessages.CmdLineParser_Usage_ServiceUsage_Pattern, service.getKey(), service.getDescription()));
			if (!service.getOptionSet().isEmpty()) {
				logger.info(UiMessages.CmdLineParser_Usage_ServiceOptionsUsage_Text);
			}
			for (IdeServiceOption option : service.getOptionSet()) {
				logger.info(String.format(UiMessages.CmdLineParser_Usage_ServiceOptionsUsage_Pattern, option.getKey(),
						option.getShortKey(), option.isOptional(), option.getUsage()));
			}
		}
	}

	/**
	 * @return the port of the RMI registry, or null when not given
	 */
	public Integer getRmiServerPort() {
		return rmiServerPort;
	}

	/**
	 * @return the requested service (not null after a successful parse)
	 */
	public IIdeService getServiceInstance() {
		return serviceInstance;
	}

	/**
	 * @return the options given to the service with their values
	 */
	public Map<IdeServiceOption, Object> getOptionMap() {
		return optionMap;
	}

	/**
	 * Finds an option of the service by its key or its short key.
	 */
	private IdeServiceOption getServiceOption(String key) {
		for (IdeServiceOption option : serviceInstance.getOptionSet()) {
			if (option.getKey().equals(key) || key.equals(option.getShortKey())) {
				return option;
			}
		}
		return null;
	}

	/**
	 * Logs a parsing failure and returns it.
	 */
	private ReturnCode fail(ReturnCode returnCode) {
		logger.error(returnCode.getMessage());
		return returnCode;
	}
}
