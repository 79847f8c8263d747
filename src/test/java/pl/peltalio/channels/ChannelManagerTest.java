/*
 * Checks that ChannelManager forwards a channel update to its listener Handler only for ids that
 * were added as descriptions before initDataChannels ran, and that other ids get no data object.
 */
package pl.peltalio.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.peltalio.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {

    /**
     * Builds a description whose only set field is the channel id, given as its decimal string.
     */
    private static ChannelDescription channel(int id) {
        ChannelDescription.Builder builder = new ChannelDescription.Builder();
        builder.setChannelID(String.valueOf(id));
        return builder.build();
    }

    @Test
    public void updatesArePostedOnlyForIdsWithinTheConfig() {
        List<String> posted = new ArrayList<String>();
        ChannelManager manager = new ChannelManager();
        manager.setListener(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each message is recorded as "what:arg1:arg2", so an update for id 5 with 10 and
                // -7 is expected as the single entry "5:10:-7".
                posted.add(msg.what + ":" + msg.arg1 + ":" + msg.arg2);
            }
        });
        manager.addChannelDesc(channel(5));
        // This update comes before initDataChannels, and the final assertion expects it not to
        // reach the listener.
        manager.onUpdateChannel(5, 1, 1);
        manager.addChannelDesc(channel(1));
        manager.initDataChannels();

        manager.onUpdateChannel(5, 10, -7);
        // Id 6 was never described, so it must be neither posted nor given data.
        manager.onUpdateChannel(6, 11, 3);
        AppHost.idle();

        assertEquals(List.of("5:10:-7"), posted);
        assertNull(manager.getChannelDataById(6));
    }
}
