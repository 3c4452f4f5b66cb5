package host;

import android.widget.ProgressBar;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

import org.robolectric.RuntimeEnvironment;

/**
 * What the JVM host needs before a screen runs under Robolectric, as Android would have it.
 */
public class Host {
    public static void prepare() {
        // On Android, URL.getContent() of an image gives its InputStream (ImageDownloader casts it
        // so); the JDK gives an AWT image source. The factory can be set once for the JVM.
        try {
            URLConnection.setContentHandlerFactory(mimetype -> mimetype.startsWith("image/") ? new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            } : null);
        } catch (Error alreadySet) {
            // Set by an earlier test of this JVM.
        }
        // An activity's Resources load drawable classes (the progress wheel's) through the system
        // class loader, outside Robolectric's sandbox; the application's load them inside it and
        // keep the constructor for all.
        new ProgressBar(RuntimeEnvironment.getApplication());
    }
}
