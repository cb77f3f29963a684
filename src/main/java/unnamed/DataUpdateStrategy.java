/*
 * Strategies start a request's load, optionally resetting, with extra load parameters.
 */
package unnamed;

import java.util.Map;

/**
 * Decides how a request is loaded and its answer applied.
 */
public interface DataUpdateStrategy {

    void prepareLoad(DataUpdate.Request request, Map<String, String> loadParams, boolean reset);
}
