/*
 * Runs the collections tab end to end. Each test writes a users file, serves it from an in-process
 * server on a port the OS picks, points the app's preferences at that server, starts MainActivity
 * and then polls the main looper while okhttp and Glide work on other threads. The tests cover
 * paging and tapping the loaded list, opening emoji management, reloading on a broadcast, and the
 * toasts for a refused token, an unreachable server and a non-JSON answer. StartApp reuses
 * openCollections.
 */
package com.sk.weichat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.sk.weichat.R;
import com.sk.weichat.Wait;
import com.sk.weichat.bean.collection.Collectiion;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.message.ManagerEmojiActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import stub.CollectionServer;

/** The collections tab against the chat-server stand-in, started in-process on a free port. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {
    /**
     * Eleven type-1 emojis as type:file fields, each preceded by a space so they split from the
     * token they follow. With the panel's settings entry this makes 12 items, which the tests
     * expect to fill a first page of 10 and then a second page.
     */
    private static final String ELEVEN = " 1:smile.png 1:wave.gif 1:heart.png 1:smile.png 1:wave.gif 1:heart.png"
            + " 1:smile.png 1:wave.gif 1:heart.png 1:smile.png 1:wave.gif";
    private HttpServer server;
    private Path data;

    @Before
    public void startServer() throws IOException {
        // Each test gets its own temporary data file, so the refresh test can rewrite it; the
        // server reads it again on every request.
        data = Files.createTempFile("collections", ".txt");
        writeUsers("u1 t1" + ELEVEN);
        // Port 0 lets the OS choose a free port, which the tests read back from
        // server.getAddress().
        server = CollectionServer.start(0, data, Paths.get("stubs/server/images"));
    }

    @After
    public void stopServer() throws IOException {
        server.stop(0);
        Files.delete(data);
    }

    private void writeUsers(String lines) throws IOException {
        // Overwrites the whole data file; the next request sees the new content.
        Files.write(data, lines.getBytes());
    }

    private static String address(int port) {
        // The trailing slash matters because CoreManager.getConfig appends user/emoji/list
        // directly to this address.
        return "http://127.0.0.1:" + port + "/";
    }

    private MainActivity startApp(String serverAddress, String token) {
        // commit writes synchronously, so the values are in place before the activity starts; as
        // the toast test shows, the activity asks for the list on start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(CoreManager.KEY_SERVER_ADDRESS, serverAddress)
                .putString(CoreManager.KEY_USER_ID, "u1")
                .putString(CoreManager.KEY_ACCESS_TOKEN, token)
                .commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the collections tab until the loaded list shows on it. */
    public static GridView openCollections(MainActivity activity) throws InterruptedException {
        RadioGroup tabs = activity.findViewById(R.id.face_btn_layout);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Switching to the tab before the list has loaded keeps the face pager (see the toast
        // test), so each poll switches to the default tab and back to retry. RadioGroup.check on
        // the button that is already checked fires no change.
        Wait.until(() -> {
            tabs.check(R.id.default_face);
            tabs.check(R.id.collection_face);
            return pager.getAdapter() instanceof ChatFaceView.CollectionPagerAdapter;
        });
        // The adapter can be set before the pager has created any page view, so this also waits
        // for a child.
        Wait.until(() -> pager.getChildCount() > 0);
        return (GridView) pager.getChildAt(0);
    }

    @Test
    public void collectionsShowOnTwoPagesAndATapPutsTheUrl() throws Exception {
        MainActivity activity = startApp(address(server.getAddress().getPort()), "t1");
        GridView firstPage = openCollections(activity);
        // 11 served emojis plus the settings entry make 12 items, on 2 pages with 10 on the first.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(10, firstPage.getAdapter().getCount());
        // Position 0 is the panel's type-7 settings entry; the served data holds only type-1
        // emojis.
        assertEquals(7, ((Collectiion) firstPage.getAdapter().getItem(0)).getType());
        // Children 1 and 2 are smile.png and wave.gif; Glide yields a bitmap drawable for the PNG
        // and a GifDrawable for the GIF.
        Wait.until(() -> ((ImageView) firstPage.getChildAt(1)).getDrawable() instanceof GlideBitmapDrawable
                && ((ImageView) firstPage.getChildAt(2)).getDrawable() instanceof GifDrawable);

        // Tapping a collected emoji appends its full url, which the server builds from its own
        // address, images/ and the file name.
        firstPage.performItemClick(firstPage.getChildAt(1), 1, 1);
        assertEquals(address(server.getAddress().getPort()) + "images/smile.png", ((EditText) activity.findViewById(R.id.et_message)).getText().toString());
    }

    @Test
    public void settingsEntryOpensEmojiManagementWithTheList() throws Exception {
        MainActivity activity = startApp(address(server.getAddress().getPort()), "t1");
        GridView firstPage = openCollections(activity);
        // Tapping position 0, the settings entry, starts ManagerEmojiActivity instead of appending
        // text.
        firstPage.performItemClick(firstPage.getChildAt(0), 0, 0);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManagerEmojiActivity.class.getName(), opened.getComponent().getClassName());
        // The extra carries all 12 panel items, settings entry included; the manager drops the
        // type-7 item, leaving 11.
        assertEquals(12, ((List<?>) opened.getSerializableExtra("list")).size());
        ManagerEmojiActivity manager = Robolectric.buildActivity(ManagerEmojiActivity.class, opened).setup().get();
        // ManagerEmojiActivity sets the GridView itself as its content, so the grid is the content
        // frame's first child.
        GridView grid = (GridView) ((ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(11, grid.getAdapter().getCount());
    }

    @Test
    public void refreshBroadcastShowsTheNewList() throws Exception {
        MainActivity activity = startApp(address(server.getAddress().getPort()), "t1");
        openCollections(activity);
        // Two emojis plus the settings entry should give 3 items on a single page.
        writeUsers("u1 t1 1:heart.png 1:wave.gif");
        // The new list can only appear if this broadcast makes the panel fetch the list again.
        activity.sendBroadcast(new Intent("com.nhim.chatCollectionRefresh"));
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Requires exactly one page view holding 3 items, so a second page left over from the old
        // list fails the wait.
        Wait.until(() -> pager.getAdapter().getCount() == 1 && pager.getChildCount() == 1
                && ((GridView) pager.getChildAt(0)).getAdapter().getCount() == 3);
    }

    @Test
    public void refusedTokenDownServerAndBadAnswerShowTheirToasts() throws Exception {
        // A token that does not match the user's line makes the server answer resultCode 0 with
        // this message, and the app shows it as a toast without the tab being opened.
        startApp(address(server.getAddress().getPort()), "not-t1");
        Wait.until(() -> "access_token does not belong to user u1".equals(ShadowToast.getTextOfLatestToast()));

        int closedPort;
        // Binding port 0 and then closing the socket gives a port that is most likely unused, so
        // the connection is refused and okhttp calls onFailure.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        MainActivity activity = startApp(address(closedPort), "t1");
        String netError = activity.getString(R.string.net_exception);
        Wait.until(() -> netError.equals(ShadowToast.getTextOfLatestToast()));
        ((RadioGroup) activity.findViewById(R.id.face_btn_layout)).check(R.id.collection_face);
        assertEquals(activity.getString(R.string.tip_emoji_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter() instanceof ChatFaceView.FacePagerAdapter);

        // Clears the last toast so the wait below cannot pass on the net error from the previous
        // step.
        ShadowToast.reset();
        startApp(address(server.getAddress().getPort()) + "images/", "t1"); // answers 404 "not found": no JSON
        // ListCallback turns the failed JSON parse into onError, and the app shows the same
        // net-error toast as for a refused connection.
        Wait.until(() -> netError.equals(ShadowToast.getTextOfLatestToast()));
    }
}
