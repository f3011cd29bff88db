/*
 * Image source that builds an AWT Image from an in-memory byte array. createImage copies the given
 * slice into its own array and has Member.gMovie, used as a Component, create an image with this
 * object as its producer. When the image is decoded, getDecoder wraps the copied bytes in a
 * stream, so createImage must run before any decoding.
 */
import java.applet.Applet;
import java.awt.Component;
import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;

import sun.awt.image.GifImageDecoder;
import sun.awt.image.ImageDecoder;
import sun.awt.image.JPEGImageDecoder;
import sun.awt.image.URLImageSource;

final class J10IS extends URLImageSource implements MyMemImageSource {
    public byte[] data; 
    public int    dataOffset; 
    public int    dataLength; 

    public Image createImage( byte[] data, int off,int len ) { 
        if (data == null) { throw new NullPointerException(); } 
        // Copying into a fresh array at offset 0 means later changes to the caller's buffer do not
        // affect the image, and dataOffset is always 0.
        this.data = new byte[len];
        this.dataOffset = 0; 
        System.arraycopy(data, off, this.data, this.dataOffset,len); 
        this.dataLength = len; 
        return((Component)Member.gMovie).createImage(this); 
    } 
    
    // picks the decoder from the first byte: 'G' for GIF, anything else is JPEG
    protected ImageDecoder getDecoder() { 
        BufferedInputStream is = new BufferedInputStream( new ByteArrayInputStream(data, dataOffset, dataLength) ); 

        if( data[0] == 'G' ) return( new GifImageDecoder(this, is) );
        else                 return( new JPEGImageDecoder(this, is) );
    }
    
    public J10IS() throws MalformedURLException { 
        // Member.gMovie must be an Applet; its codebase only fills the URL constructor, because
        // getDecoder reads from data.
        super(((Applet)Member.gMovie).getCodeBase().toString()); 
    }
	
};
