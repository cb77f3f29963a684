/*
 * A Request bundles everything one source update needs: loader, parser, writer and database store,
 * plus an error text, a last-update setter and putResult for delivering results.
 */
package unnamed;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.library.data.source.impl.DbDataSource;

/**
 * One update of a data source: the loader, parser, writer and store that a request runs through.
 */
public interface DataUpdate {

    interface Request extends ResourceSpec.Item {
        DataLoader getLoader();

        Processor<? extends DataResult, ?> getParser();

        DataStoreWriter<DbDataSource, DataObject> getWriter();

        DbDataSource getSource();

        String getError();

        void setLastUpdate(long time);

        void putResult(String name, DataResult result);
    }
}
