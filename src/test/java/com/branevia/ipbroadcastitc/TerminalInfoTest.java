/*
 * Covers the terminal info screen reached from the Terminals tab: setting a terminal's default
 * volume, broadcasting the microphone to it, a two-way talk, and the cases the screen refuses.
 * Each audio start asks for RECORD_AUDIO, which grantMicrophone answers the way the system would.
 * The tests then read the server's task for the phone's own key to check its name, volume, packet
 * counts and removal. The first test also stops the server to see that a failed end still closes
 * the screen and silences the microphone. It then starts a server briefly so the pending request
 * finishes within this test.
 */
package com.branevia.ipbroadcastitc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.activity.HomeActivity;
import com.branevia.ipbroadcastitc.activity.ZhongduanInfoActivity;
import com.branevia.ipbroadcastitc.cache.AppDataCache;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import broadcastserver.BroadcastServer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TerminalInfoTest {
    /**
     * Key under which the server lists the task the phone itself runs.
     */
    private static final String OWN_TASK = "127.0.0.1:5120";
    @Rule
    public final Host.StandIn server = new Host.StandIn();

    @Before
    public void setUp() throws Exception {
        Host.microphone();
    }

    /** From the Terminals tab, taps the child of a group (each group is opened first, as a user taps its header). */
    static ZhongduanInfoActivity open(Host host, HomeActivity home, int group, int child) {
        ExpandableListView list = home.findViewById(R.id.zhongduan_list);
        // A push may come before the zones; the next one, 3 s later, groups the terminals.
        for (int t = 0; t < 60 && list.getExpandableListAdapter().getGroupCount() <= group; t++) {
            host.idle(100);
        }
        list.expandGroup(group);
        host.idle(100);
        // The child's packed position is turned into a flat list position after expanding, because
        // performItemClick takes flat positions.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, flat, 0);
        return host.waitFor(ZhongduanInfoActivity.class, 2000);
    }

    static void release(SeekBar bar, int progress) {
        // setProgress alone does not fire onStopTrackingTouch, so the listener is called by hand,
        // as a finger lifting would.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private void grantMicrophone(Host host, Activity screen, int requestCode) {
        // The screen's latest permission request must be for RECORD_AUDIO.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();   // the system's permission screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The request code must match the screen's own: 666 for broadcast and 777 for talk in
        // these tests.
        screen.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void setVolumeThenBroadcastTheMicrophoneWithItsVolumeAndEnd() throws Exception {
        Host host = new Host();
        HomeActivity home = host.toHome();
        host.idle(2000);
        ZhongduanInfoActivity info = open(host, home, 0, 0);
        // The first child of group 0 is the terminal whose address the rest of the test uses.
        assertEquals("192.0.2.11", ((TextView) info.findViewById(R.id.zhongduan_info_service_id)).getText().toString());

        release(info.findViewById(R.id.zhongduan_info_music_details_sb), 33);
        host.idle(1000);
        // The released value reaches the server as that terminal's volume, and the label follows
        // it.
        assertEquals(33, server.get().terminalVolume("192.0.2.11"));
        assertEquals("33", ((TextView) info.findViewById(R.id.zhongduan_info_music_default_vol)).getText().toString());

        info.findViewById(R.id.zhongduan_info_music_bottom_broadcast).performClick();
        grantMicrophone(host, info, 666);
        host.idle(3000);
        assertEquals("Broadcast", server.get().taskInfo(OWN_TASK).get("name"));
        // More than 20 packets within 3 s shows the microphone is streaming.
        assertTrue(server.get().packetCount(OWN_TASK) > 20);

        release(info.findViewById(R.id.sb_broadcast_include_task_voice), 70);
        host.idle(1000);
        // The broadcast's own volume bar sets the task's volume, separately from the terminal's
        // default.
        assertEquals(70, server.get().taskInfo(OWN_TASK).get("volume"));
        assertEquals("70", ((TextView) info.findViewById(R.id.text_broadcast_include_task_voice)).getText().toString());

        info.findViewById(R.id.guangbo_state_brodcast_button).performClick();
        host.idle(1000);
        // Ending removes the task. The packet count then staying put over another second shows
        // that sending stopped.
        assertNull(server.get().taskInfo(OWN_TASK));
        int sent = server.get().packetCount(OWN_TASK);
        host.idle(1000);
        assertEquals(sent, server.get().packetCount(OWN_TASK));
        assertEquals(View.VISIBLE, info.findViewById(R.id.zhongduan_info_music_bottom_broadcast).getVisibility());

        // The server stops answering: the end asked from the back dialog fails, the screen
        // closes, and the microphone stops with it.
        info.findViewById(R.id.zhongduan_info_music_bottom_broadcast).performClick();
        host.idle(2000);
        assertEquals("Broadcast", server.get().taskInfo(OWN_TASK).get("name"));
        // From here on the server no longer answers, so the end request from the back dialog
        // cannot succeed.
        server.get().stop();
        info.findViewById(R.id.zhongduan_info_top_bar_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_show_dialog_ok).performClick();
        // Allows 7 s for the end request to fail before Home returns.
        host.waitFor(HomeActivity.class, 7000);
        assertEquals(info.getString(R.string.show10), ShadowToast.getTextOfLatestToast());
        host.idle(200);
        // The record source is replaced after the screen closed. If any recorder were still
        // reading, heard would count the reads.
        AtomicInteger heard = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                heard.incrementAndGet();
                return size;
            }
        });
        host.idle(1000);
        assertEquals(0, heard.get());
        // The request that waited for the stopped server is answered now, not in the next test.
        BroadcastServer again = BroadcastServer.start("127.0.0.1");
        host.idle(1000);
        again.stop();
    }

    @Test
    public void talkSendsAndPlaysAudioMutesSwitchesSpeakerAndHangsUp() throws Exception {
        AtomicInteger played = new AtomicInteger();
        AtomicReference<AudioTrack> player = new AtomicReference<>();
        // Counts bytes written to any AudioTrack and keeps the last track, so its state can be
        // checked after the network drops.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            player.set(track);
            played.addAndGet(data.length);
        });
        Host host = new Host();
        HomeActivity home = host.toHome();
        host.idle(2000);
        // Group 2, child 0 is the terminal used for talk.
        ZhongduanInfoActivity info = open(host, home, 2, 0);
        assertEquals("192.0.2.16", ((TextView) info.findViewById(R.id.zhongduan_info_service_id)).getText().toString());

        info.findViewById(R.id.zhongduan_info_music_bottom_intercom).performClick();
        grantMicrophone(host, info, 777);
        host.idle(3000);
        assertEquals("Talk", server.get().taskInfo(OWN_TASK).get("name"));
        assertTrue(server.get().packetCount(OWN_TASK) > 20);
        // Talk is checked in both directions: packets from the phone, packets the server sent, and
        // audio actually written to a player.
        assertTrue(server.get().sentPacketCount(OWN_TASK) > 20);
        assertTrue(played.get() > 0);

        AudioManager audio = (AudioManager) info.getSystemService(Context.AUDIO_SERVICE);
        info.findViewById(R.id.ll_talk_microphone).performClick();
        // Each toggle shows up in the system AudioManager.
        assertTrue(audio.isMicrophoneMute());
        info.findViewById(R.id.ll_talk_speaker).performClick();
        assertTrue(audio.isSpeakerphoneOn());

        // The network drops, comes back and drops again: the phone stops sending and playing.
        network(info, false);
        // The final drop must stop both streams, even with a reconnect in between.
        network(info, true);
        network(info, false);
        host.idle(500);
        int sent = server.get().packetCount(OWN_TASK);
        host.idle(1000);
        assertEquals(sent, server.get().packetCount(OWN_TASK));
        // The player is released, leaving its track uninitialised.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, player.get().getState());

        network(info, true);
        info.findViewById(R.id.iv_call_cancel).performClick();
        host.idle(1000);
        // The hang-up removes the phone's task.
        assertNull(server.get().taskInfo(OWN_TASK));
    }

    /** The device's connectivity broadcast as Wi-Fi connects or drops. */
    private static void network(Activity screen, boolean connected) {
        // Builds a Wi-Fi NetworkInfo whose detailed state, availability and state all follow
        // connected.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, connected, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // The main looper is drained so the screen's receivers handle the broadcast before this
        // returns.
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusesItsOwnAddressTalkDuringABroadcastAndNoNetwork() throws Exception {
        Host host = new Host();
        // The info screen is started directly, with the phone's own address as the terminal.
        Intent own = new Intent(RuntimeEnvironment.getApplication(), ZhongduanInfoActivity.class)
                .putExtra("name", "This phone").putExtra("serviceId", "127.0.0.1").putExtra("point_online", 1);
        Activity info = host.start(own);
        info.findViewById(R.id.zhongduan_info_music_bottom_broadcast).performClick();
        // Both actions aimed at the phone itself are refused, each with its own toast.
        assertEquals(info.getString(R.string.show4), ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.zhongduan_info_music_bottom_intercom).performClick();
        assertEquals(info.getString(R.string.show5), ShadowToast.getTextOfLatestToast());

        // A broadcast of the Broadcast tab is running: talk is refused, and a broadcast hands the
        // terminal back to be added to it.
        AppDataCache.getInstance().putBoolean("isStartMultiBroadcast", true);
        // A copy of the same intent, pointed at another terminal.
        Activity other = host.start(new Intent(own).putExtra("serviceId", "192.0.2.11"));
        other.findViewById(R.id.zhongduan_info_music_bottom_intercom).performClick();
        assertEquals(other.getString(R.string.broadcasting_no_start_talk), ShadowToast.getTextOfLatestToast());
        other.findViewById(R.id.zhongduan_info_music_bottom_broadcast).performClick();
        // The broadcast tap finishes the screen and returns the terminal's address in its result.
        assertTrue(other.isFinishing());
        assertEquals("192.0.2.11", shadowOf(other).getResultIntent().getStringExtra("intentEndPortAddress"));

        // No active network is reported.
        shadowOf((ConnectivityManager) info.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        info.findViewById(R.id.zhongduan_info_music_bottom_broadcast).performClick();
        assertEquals(info.getString(R.string.network_connect_fail), ShadowToast.getTextOfLatestToast());
        // No permission was requested on this screen, because every refusal here happens before
        // the microphone request.
        assertNull(shadowOf(info).getLastRequestedPermission());
    }
}
