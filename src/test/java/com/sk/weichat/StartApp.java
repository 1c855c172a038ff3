/*
 * Serves the checked-in data file and images on port 8092, opens MainActivity and saves two PNG
 * screenshots; the server stops in finally even if a step fails. The second screenshot waits until
 * Glide has decoded the first collected emoji, so it shows a real image. The files are written
 * relative to the working directory, whose target folder must already exist or FileOutputStream
 * throws.
 */
package com.sk.weichat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.view.CollectionsTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;

import stub.CollectionServer;

/**
 * The start (README): the chat-server stand-in on its default port, then the launcher activity under
 * Robolectric; screenshots of the faces tab and the collections tab go to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        HttpServer server = CollectionServer.start(8092,
                Paths.get("stubs/server/collections.txt"), Paths.get("stubs/server/images"));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // A condition that is already true just idles the main looper once.
            Wait.until(() -> true); // the first layout
            screenshot(activity, "target/start-faces.png");
            // The panel puts its type-7 settings entry at position 0, as CollectionsTest checks,
            // so child 1 is the first served emoji.
            ImageView firstEmoji = (ImageView) CollectionsTest.openCollections(activity).getChildAt(1);
            // Waits for Glide's HTTP load; until it is done, the view's drawable is not a
            // GlideBitmapDrawable.
            Wait.until(() -> firstEmoji.getDrawable() instanceof GlideBitmapDrawable);
            screenshot(activity, "target/start-collections.png");
        } finally {
            // stop(0) closes at once, without waiting for exchanges still in progress.
            server.stop(0);
        }
    }

    private static void screenshot(Activity activity, String file) throws IOException {
        View screen = activity.getWindow().getDecorView();
        // The decor view must already be laid out: a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
