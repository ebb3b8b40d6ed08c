package app.net.codec;

import java.nio.charset.Charset;

import n.NPStringFog;

public class TextCodec
{

    public static final Charset DEFAULT_CHARSET = Charset.forName(NPStringFog.decode(new byte[]{},
            "", 1005754787L));

    static
    {
        Charset.forName(NPStringFog.decode(new byte[]{}, "", true, false));
        Charset.forName(NPStringFog.decode(new byte[]{}, "", -27358));
    }
}
