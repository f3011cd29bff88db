/*
 * Image source for Java 1.1 and later: the AWT toolkit decodes the GIF or JPEG bytes of the slice
 * itself, so no decoder is picked here.
 */
import java.awt.Image;
import java.awt.Toolkit;

final class J11IS implements MyMemImageSource {
    public Image createImage( byte[] data, int off, int len ) {
        return Toolkit.getDefaultToolkit().createImage(data, off, len);
    }
};
