/*
 * Runs the app under Robolectric against cast server processes and lets it work for a set time. It
 * then reports the screen as text and as a PNG image. The run method asserts nothing, so it serves
 * as a manual tool written as a test. The server processes are shut down only when the try block
 * ends, which comes after the printing and the screenshot.
 */
package at.lineapp.cast;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import at.lineapp.cast.activities.LineActivity;
import at.lineapp.lineapplib.client.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app: the stand-in cast servers named by -Dcast.servers (default "Stage"), then the
 * launcher activity under Robolectric, for -Dcast.seconds (default 20). Prints what the screen
 * shows and writes target/cast-screen.png. Run: mvn -B test -Dtest=CastLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CastLauncher {

    @Test
    public void run() throws Exception {
        int seconds = Integer.getInteger("cast.seconds", 20);
        try (CastServers servers = new CastServers()) {
            // Names come comma-separated from cast.servers. Blank entries, such as one left by a
            // trailing comma, are skipped and the rest are trimmed, so "Stage, Hall" starts two
            // servers.
            for (String name : System.getProperty("cast.servers", "Stage").split(",")) {
                if (!name.isBlank()) {
                    servers.start(name.trim());
                }
            }
            LineActivity screen = new CastHost().launch();
            long end = System.currentTimeMillis() + seconds * 1000L;
            // Each pass runs the main looper and sleeps about 100 ms, so the default 20 seconds
            // gives roughly 200 passes.
            while (System.currentTimeMillis() < end) {
                CastHost.loop(100);
            }
            print(screen);
            screenshot(screen, new File("target/cast-screen.png"));
        }
    }

    private static void print(LineActivity screen) {
        System.out.println("=== screen after " + Integer.getInteger("cast.seconds", 20) + " s ===");
        System.out.println(((TextView) screen.findViewById(R.id.settings_wifi)).getText());
        View noStreams = screen.findViewById(R.id.no_streams_available);
        if (noStreams.getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) noStreams).getText());
        }
        GridView grid = screen.findViewById(R.id.grid_lineGridView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View line = grid.getChildAt(i);
            String name = ((TextView) line.findViewById(R.id.grid_tv_name)).getText().toString();
            // Expects each line's background to be a plain colour drawable. The mask drops the
            // alpha byte, so #FF00AA00 prints as #00AA00.
            int colour = ((ColorDrawable) line.findViewById(R.id.grid_background).getBackground()).getColor();
            System.out.println("line " + (i + 1) + ": " + name + " " + state(name)
                    + String.format(" colour #%06X", colour & 0xFFFFFF));
        }
    }

    private static String state(String name) {
        Client client = CastHost.client(name);
        if (client == null) {
            return "(no client)";
        }
        // Shows the client's overall state next to its local and remote states, and marks disabled
        // clients.
        return client.getState() + " local=" + client.getLocalState() + " remote=" + client.getRemoteState()
                + (client.isDisabled() ? " disabled" : "");
    }

    private static void screenshot(LineActivity screen, File file) throws Exception {
        View root = screen.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this relies on launch having laid out
        // the window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + file);
    }
}
