/*
 * Starts MainActivity under Robolectric as on a first launch and lets the main looper run for a
 * second. It then draws the whole window into a bitmap and writes it as a PNG, so the screen can
 * be inspected without a device.
 */
package lorvirel.percentage_calculatore_Lite;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Avvio dell'app (non fa parte dei test): Robolectric crea MainActivity come al primo avvio
 * e ne salva la schermata in target/schermata.png. Si lancia con: mvn test -Dtest=Avvio
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Avvio {
    @Test
    public void avvia() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the layout is
        // measured and the decor view has a real size before it is drawn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // lascio finire l'animazione dello sfondo
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View schermo = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, which is why the view must already be
        // laid out.
        Bitmap immagine = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(), Bitmap.Config.ARGB_8888);
        schermo.draw(new Canvas(immagine));
        // The path is relative to the working directory, so the target folder must already exist,
        // as it does under Maven.
        try (FileOutputStream file = new FileOutputStream("target/schermata.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            immagine.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("Schermata salvata in target/schermata.png");
    }
}
