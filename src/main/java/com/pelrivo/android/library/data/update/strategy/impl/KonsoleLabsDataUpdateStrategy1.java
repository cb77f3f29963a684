/*
 * Syncs one request incrementally. prepareLoad reads the stored version for a typ/subtyp pair from
 * the data source's "version" table and passes it to the request's loader, which reports back
 * through onLoadResult or onLoadError. onLoadResult parses the bytes, deletes outdated or
 * withdrawn rows, writes the new items and stores the received version, so the next load asks only
 * for newer data. Every path through onLoadResult ends by stamping the last-update time and
 * storing a result under the request name.
 */
package com.pelrivo.android.library.data.update.strategy.impl;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.library.data.VersionDataObject;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppLog;
import unnamed.DataLoader;
import unnamed.DataResult;
import unnamed.DataSource2;
import unnamed.DataUpdate.Request;
import unnamed.DataUpdateStrategy;

public abstract class KonsoleLabsDataUpdateStrategy1 implements DataUpdateStrategy,
        DataLoader.Callback {

    public static final String LOG_TAG = KonsoleLabsDataUpdateStrategy1.class.getSimpleName();

    public KonsoleLabsDataUpdateStrategy1() {
    }

    @Override
    public void prepareLoad(Request request, Map<String, String> loadParams, boolean reset) {
        // Explicit load parameters take precedence. Otherwise typ defaults to the request name and
        // subtyp to an empty string, both through the overridable getters at the end. A key that
        // is present with a null value yields null.
        String typ = loadParams != null && loadParams.containsKey("typ") ? loadParams
                .get("typ") : getDefaultType(request.getName());
        String subtyp = loadParams != null && loadParams.containsKey("subtyp") ? loadParams
                .get("subtyp") : getDefaultSubtype(request.getName());

        AppLog.debug(LOG_TAG, "get version info for typ/subtyp = " + typ + "/" + subtyp);
        Map<String, String> versionParams = new HashMap<String, String>();
        versionParams.put("typ", typ);
        versionParams.put("subtyp", subtyp);
        List<VersionDataObject> versions = getDataSource().query("version",
                versionParams, VersionDataObject.class);

        String ver = null;

        // With no stored version, ver stays null and becomes "0" below, so the loader asks from
        // the start. With several rows, only the first in query order counts.
        if (versions != null && !versions.isEmpty()) {
            if (versions.size() > 1) {
                AppLog.warn(LOG_TAG, "more than one version entry for "
                        + request.getName() + " found (" + versions.size()
                        + ") => use first one in list");
            }

            ver = versions.get(0).getVersion();
        }

        Map<String, String> params = new HashMap<String, String>();

        // The {subtyp} placeholder is filled only when the caller passed subtyp explicitly. A
        // default subtype is used for the version lookup but is never substituted into the load.
        if (loadParams != null && loadParams.containsKey("subtyp")) {
            params.put("{subtyp}",
                    subtyp);
        }

        params.put("{ver}", ver == null ? "0" : ver);

        request.getLoader().load(this, request, params, reset);
    }

    @Override
    public void onLoadError(Request request) {
        AppLog
                .warn(LOG_TAG, "dataLoadError (" + request.getError() + ")");
    }

    @Override
    public void onLoadResult(Request request, byte[] rawData) {
        DataResult result = null;

        if (rawData != null && rawData.length > 0) {
            result = request.getParser().parse(request, rawData);

            // An UPTODATE result changes nothing locally. Without the "eof" attribute the response
            // counts as incomplete: nothing is deleted, written or versioned, but the parsed
            // result is still stored below.
            if (DataResult.Status.UPTODATE.equals(result.getStatus())) {
                AppLog.debug(LOG_TAG, "data up to date");
            } else if (result.getAttributes().containsKey(
                    "eof")) {
                List<DataObject> items = result.getItems();

                // drop all entries older than the minimum version
                if (result.getAttributes().containsKey("minver")) {
                    Map<String, String> deleteCriteria = new HashMap<String, String>();
                    // Removes rows of this typ/subtyp whose ver is below minver. A missing subtyp
                    // attribute matches rows with an empty subtyp, the same default prepareLoad
                    // uses.
                    deleteCriteria
                            .put("_LT_ver",
                                    result.getAttribute("minver"));
                    deleteCriteria.put("_EQ_typ",
                            result.getAttribute("typ"));
                    deleteCriteria
                            .put(
                                    "_EQ_subtyp",
                                    result.getAttribute("subtyp") == null ? ""
                                            : result.getAttribute("subtyp"));

                    // A failing delete is only printed, so the item write and the version update
                    // still go ahead.
                    try {
                        request.getWriter().delete(request.getSource(), request,
                                deleteCriteria);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // drop the entries whose ids are listed for deletion
                if (result.getAttributes().containsKey("del")) {
                    Map<String, String> deleteCriteria = new HashMap<String, String>();

                    // Strips brackets and double quotes from the id list, so a "del" value of
                    // ["a","b"] becomes a,b for the _IN_did criterion.
                    deleteCriteria
                            .put(
                                    "_IN_did",
                                    result.getAttribute("del")
                                            .replace("[", "")
                                            .replace("]", "")
                                            .replaceAll("\"", ""));
                    deleteCriteria.put("_EQ_typ",
                            result.getAttribute("typ"));
                    deleteCriteria
                            .put(
                                    "_EQ_subtyp",
                                    result.getAttribute("subtyp") != null ? result
                                            .getAttribute("subtyp") : "");

                    try {
                        request.getWriter().delete(request.getSource(), request,
                                deleteCriteria);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Stays 0 when there are no items, which still counts as success for the version
                // update below.
                long written = 0;
                if (items != null && items.size() > 0) {
                    written = request.getWriter().write(request.getSource(), request, items);
                }

                // remember the received version for the next load; after a failed write (-1) the
                // next load asks from the stored version again
                if (result.getAttributes().containsKey("ver") && written >= 0) {
                    // The version goes through the version table's own request and writer, not the
                    // data request's. Unlike the delete criteria, a missing subtyp is stored here
                    // as null rather than as an empty string.
                    Request versionRequest = getDataSource().openRequest(
                            "version");
                    DataObject obj = new DataObject();
                    obj.put("typ", result.getAttribute("typ"));
                    obj.put("subtyp",
                            result.getAttribute("subtyp"));
                    obj.put("ver", result.getAttribute("ver"));

                    versionRequest.getWriter().write(versionRequest.getSource(),
                            versionRequest, Arrays.asList(obj));
                }
            } else {
                AppLog.warn(LOG_TAG, "eof not found => do data load again");
            }
        }

        // Empty or null data skips parsing and leaves result null, so the stored result is never
        // null.
        if (result == null) {
            result = new DataResult(DataResult.Status.ERROR);
        }

        request.setLastUpdate(new Date().getTime());
        request.putResult(request.getName(), result);
    }

    public abstract DataSource2 getDataSource();

    /**
     * Subclass hooks: by default the subtype is empty and the type is the request name.
     */
    public String getDefaultSubtype(String name) {
        return "";
    }

    public String getDefaultType(String name) {
        return name;
    }
}
