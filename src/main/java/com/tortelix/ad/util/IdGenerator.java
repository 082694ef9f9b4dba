/*
 * Hands out small positive ints from a counter that is safe to call from any thread.
 */
package com.tortelix.ad.util;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {

    // 最多24bit
    private static final AtomicInteger counter = new AtomicInteger(1);

    public static int nextId() {
        int id;
        do {
            id = counter.get();
            int nextId = id + 1;
            // After 0xFFFFFF (16777215) the counter wraps to 1, so ids stay within 24 bits and are
            // never 0 or negative.
            if (nextId > 0x00FFFFFF) {
                nextId = 1;
            }
            // If another thread changed the counter since it was read, the compare fails and the
            // loop retries with the fresh value.
            if (counter.compareAndSet(id, nextId)) {
                break;
            }
        } while (true);
        return id;
    }

}
