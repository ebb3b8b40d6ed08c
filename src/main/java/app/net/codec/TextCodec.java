/*
 * Exposes UTF-8 as a shared Charset constant that is created once, when the class loads; the
 * static block also looks up US-ASCII and ISO-8859-1.
 */
package app.net.codec;

import java.nio.charset.Charset;

import n.NPStringFog;

public class TextCodec
{

    public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    static
    {
        Charset.forName("US-ASCII");
        Charset.forName("ISO-8859-1");
    }
}
