/*
 * Builds an AWT Image from a slice of an in-memory byte array; Member loads the implementation for
 * the running Java version by name (J10IS or J11IS).
 */
import java.awt.Image;

interface MyMemImageSource
{
   public Image createImage(byte[] data, int off, int len);
}
