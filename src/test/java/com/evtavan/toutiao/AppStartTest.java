package com.evtavan.toutiao;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The program's start (README): the replacement server, then the app as Android starts it from the launcher; a
 * fresh install shows the guide pages. Writes a picture of the screen it reaches to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsOnTheGuidePagesAndDrawsThem() throws Exception {
        TestHost.start();
        TestHost.launch();
        WelcomeActivity welcome = TestHost.follow(WelcomeActivity.class, 5000);
        TestHost.run(500);
        File picture = screenshot(welcome, new File("target/screen.png"));
        System.out.println("Screen: " + picture.getAbsolutePath());
        assertEquals(View.GONE, welcome.findViewById(R.id.btn_start).getVisibility());
        assertTrue(picture.length() > 0);
    }

    static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
