/*
 * Builds MyWorker with TestWorkerBuilder on a single-thread executor and calls doWork directly on
 * the test thread, expecting success.
 */
package com.belranix.vyrtrack.data.fcm;

import static org.junit.Assert.assertEquals;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class MyWorkerTest {

    @Test
    public void workSucceeds() {
        MyWorker worker = TestWorkerBuilder.from(RuntimeEnvironment.getApplication(), MyWorker.class,
                Executors.newSingleThreadExecutor()).build();

        // Result values compare by equality, so this needs a success with no output data.
        assertEquals(ListenableWorker.Result.success(), worker.doWork());
    }
}
