/*
 * Returns an immutable empty header map for any data source; the argument is not read.
 */
package unnamed;

import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Collections;
import java.util.Map;

public final class EmptyHeaders {
    public static Map getHeaders(DataSource dataSource) {
        return Collections.emptyMap();
    }
}
