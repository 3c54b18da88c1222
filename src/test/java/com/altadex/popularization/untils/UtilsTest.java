package com.altadex.popularization.untils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** A file the player cannot open has no length, and the player is let go without an error. */
    @Test
    public void audioTimeOfAnUnreadableFileIsZero() {
        // as on a device: stop() on a player that was never prepared throws
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.wav").getPath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("missing"));
        assertEquals(0, Utils.getAudioFileVoiceTime(path));
    }
}
