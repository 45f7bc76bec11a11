package com.alnodex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start, not part of the test run: see the README. */
@RunWith(RobolectricTestRunner.class)
public class AlnodexStart
{
    @Test
    public void start()
    {
        Robolectric.buildActivity(AlnodexActivity.class).setup();
    }
}
