package com.telleria.circlehome.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;
import org.junit.Test;

/** A profile's time limits as the VC host sends them, read through the app's Moshi adapter. */
public class TimeLimitJsonTest {
    private final JsonAdapter<TimeLimit> adapter = new Moshi.Builder().build().adapter(TimeLimit.class);

    @Test
    public void readsATimeLimitAndSkipsUnknownKeys() throws Exception {
        TimeLimit limit = adapter.fromJson(
                "{\"id\":\"7\",\"category\":\"Social\",\"days\":\"weekdays\",\"minutes\":\"90\",\"extra\":1}");
        assertEquals(new TimeLimit("Social", "weekdays", "7", "90"), limit);
    }

    @Test
    public void refusesATimeLimitWithoutMinutes() {
        assertThrows(JsonDataException.class,
                () -> adapter.fromJson("{\"id\":\"7\",\"category\":\"Social\",\"days\":\"weekdays\"}"));
    }
}
