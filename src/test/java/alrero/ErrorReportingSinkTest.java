/*
 * Checks that ErrorReportingSink hands the first write's IOException to its handler once, and that
 * it then drops later writes without calling the wrapped sink again.
 */
package alrero;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import okio.Buffer;
import okio.ForwardingSink;
import okio.Okio;
import org.junit.Test;

public class ErrorReportingSinkTest {
    @Test
    public void failingSinkReportsOnceAndDropsLaterWrites() throws IOException {
        int[] writes = {0};
        // Every write counts itself and fails, so any second call reaching this sink would show up
        // in writes.
        ForwardingSink failing = new ForwardingSink(Okio.blackhole()) {
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                writes[0]++;
                throw new IOException("disk full");
            }
        };
        List<Object> errors = new ArrayList<>();
        ErrorReportingSink sink = new ErrorReportingSink(failing, e -> {
            errors.add(e);
            return Unit.INSTANCE;
        });
        Buffer data = new Buffer().writeUtf8("abcdef");
        // The sink must not rethrow the failure here, or the test would end with the IOException.
        sink.write(data, 3);
        sink.write(data, 3);
        // Two writes produce one report, because the second write was swallowed.
        assertEquals(1, errors.size());
        assertEquals("disk full", ((IOException) errors.get(0)).getMessage());
        assertEquals(1, writes[0]);
        assertEquals(3, data.size()); // the failed write left its 3 bytes, the dropped one consumed its 3
    }
}
