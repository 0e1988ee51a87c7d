package com.telleria.circlehome.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.telleria.circlehome.model.BedTime;

import java.util.Arrays;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's Room database: a row written through a DAO is read back from its table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CircleDatabaseTest {

    @Test
    public void bedTimeWrittenThroughTheDaoReadsBack() throws Exception {
        BedTimeDao dao = CircleDatabase.getDatabase(RuntimeEnvironment.getApplication()).getBedTimeDao();
        BedTime bedTime = new BedTime(3, 7, "School night", "21:00", "07:00",
                Arrays.asList("mon", "tue"), "enabled");

        // The DAO's suspend functions, run to completion as a coroutine would.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> dao.insertBedTimes(new BedTime[] {bedTime}, continuation));
        Object readBack = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> dao.getBedTimeByProfileAndDay(7, 3, continuation));

        assertEquals(bedTime, readBack);
    }
}
