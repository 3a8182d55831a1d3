/*
 * Reports the plugin's product and build versions as an IDE service that takes no options. run
 * reads both values through VersionProvider, logs them with a UI message template, and always
 * returns a success code with INFO severity.
 */
package com.st.stm32cube.ide.common.services.version;

import com.st.stm32cube.ide.common.services.IdeServicesConstants;
import com.st.stm32cube.ide.common.services.UiMessages;
import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;

/**
 * This class provide version information of the plugin.<br>
 */
public class VersionTestService extends IdeServiceAbstract {

  @Override
  public String getKey() {
    return UiMessages.VersionTestService_OptionKeyPlain_Service_Text;
  }

  @Override
  public String getDescription() {
    return UiMessages.VersionTestService_Description_Text;
  }

  @Override
  public Set<IdeServiceOption> getOptionSet() {
    // A new empty set on each call, so the service accepts no options.
    return new HashSet<>();
  }

  @Override
  public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object... objects) {

    // Each VersionProvider getter falls back to the default version text when the build properties
    // or its key are missing, so neither argument is null.
    logger.info(String.format(UiMessages.Application_Step_Version_Text,
                              VersionProvider.getProductVersion(),
                              VersionProvider.getBuildVersion()  ));

    return new IdeServiceReturnData(IdeServicesConstants.RETURNCODE_SUCCESS, IdeServiceReturnData.Severity.INFO, "");
  }

}
