// Stand-in for the parsed SVGA animation (not served; a renderer). It holds the bytes
// SVGAParser read from the URL; nothing is decoded.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    final byte[] data;

    SVGAVideoEntity(byte[] data) {
        this.data = data;
    }
}
