/*
 * Tests AndroidMusicPlayer.Play against Robolectric's ShadowMediaPlayer, which plays only data
 * sources registered with addMediaInfo. A registered file range must start playing with looping as
 * asked. An unregistered range must end with the player released and a log line under "Alnodex".
 */
package com.alnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidMusicPlayerTest
{
    @Test
    public void playsARegisteredRangeAndOnlyLogsOneItCannotOpen() throws Exception
    {
        // The file's content does not matter, since the shadow goes by the registered media info.
        File music = File.createTempFile("music", ".pak");
        FileDescriptor fd = new FileInputStream(music).getFD();
        // Registers offset 100, length 50 of this descriptor, with a 1000 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fd, 100, 50), new ShadowMediaPlayer.MediaInfo(1000, 0));

        AndroidMusicPlayer player = new AndroidMusicPlayer();
        player.Play(fd, 100, 50, true);
        assertTrue(player.mediaPlayer.isPlaying());
        assertTrue(player.mediaPlayer.isLooping());

        AndroidMusicPlayer unknown = new AndroidMusicPlayer();
        // Offset 0 was not registered, so the shadow rejects this range. Play must then leave the
        // player released (END) and log the failure.
        unknown.Play(fd, 0, 50, false);
        assertFalse(unknown.mediaPlayer.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(unknown.mediaPlayer).getState());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Alnodex");
        assertEquals("MediaPlayer failed!\n", logs.get(logs.size() - 1).msg);
    }
}
