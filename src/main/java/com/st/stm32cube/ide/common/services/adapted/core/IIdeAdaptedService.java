package com.st.stm32cube.ide.common.services.adapted.core;

import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;

import java.util.Map;

import org.apache.logging.log4j.Logger;

/**
 * Interface of services for an IDE (e.g. CUBE IDE) operation to be performed, by using only application-level IDE adapted services. The role
 * of each service instance of this kind (i.e. implementing the interface) is to process the application-level IDE adapted service. Each of
 * those services make use of IDE adapted data, which are data gathered from other IDEs (and adapted in order to be used in a precise
 * application-level of an IDE).
 */
public interface IIdeAdaptedService extends IIdeService {

  /**
   * Make the service to run.
   *
   * @param adaptedServiceLogger The logger to log something.
   * @param primaryIdeInputs The primary inputs of the service.
   * @param optionsMap The additional options for selecting some variants of the service processing.
   * @param additionalData Any additional data used for extra reports/manipulation of the service.
   * @return The data, as needed to provide the results, the reports data, and any additional data manipulated by the service.
   */
  public IdeServiceReturnData run(final Logger adaptedServiceLogger, final IPrimaryInputsIdeAdapter primaryIdeInputs,
                                  final Map<IdeServiceOption, Object> optionsMap, final Object... additionalData);

}
