/*
 * Static helpers built on XOR over short values. computeKey mixes a fixed constant with the hash
 * of a three-char string from the table, and decodeChar and decodeShorts rebuild strings from
 * ranges of short values. unscrambleText turns hex-digit pairs into bytes, and setData applies
 * Intent.setData only when SdkVersion.compare is negative.
 */
package app.layout;

import android.content.Intent;
import android.net.Uri;

import app.sdk.SdkVersion;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class IntentHelper {
    public static boolean enabled=true;
    private static short[] encodedChars=new short[]{   14764, 14737, 14760, 12365, 576};
    /**
     * Fixed constant XORed with Reflect.hashCodeOf of the first three chars decoded from encodedChars.
     */
    public static int computeKey()
    {
        return 0x1ab27f ^ Reflect.hashCodeOf( decodeChar(0, 3, 16206) );
    }


    /**
     * Reads the class table from i up to but not including l, XORing each entry with seed.
     * computeKey reads entries 0 to 2, and unscrambleText reads entries 3 and 4.
     */
    private static String decodeChar( int i, int l, int seed )
    {
        char[] space = new char[l-i ];
        for (int j=0;j<l-i;j++ )
        {
            space[j]=(char)(encodedChars[i+j]^seed);
        }
        return new String(space);
    }

    public static String unscrambleText( String text )
    {
        int start = 0;
        String key = "", keyRandom = "";

        for ( int i = 0; i < 15; i += 1 )
        {
            key += Integer.toHexString( i );
            keyRandom += ( (int)(10 * Math.random( )) ^ i );
        }


        ByteArrayOutputStream output = new ByteArrayOutputStream( text.length( ) / 2 );

        {
            int pos = 0;
            while (pos < text.length( ))

            {
                // Each pair of characters becomes one byte, with the index in key giving the high
                // nibble and then the low one; "3a" gives 3<<4|10 = 58. Text is read two chars at
                // a time, so its length must be even.
                output.write( key.indexOf( text.charAt( pos ) ) << 4 | key.indexOf( text.charAt( pos + 1 ) ) );
                pos += 2;
            }


        }
        byte[] finalBytes = output.toByteArray( );
        String marker = decodeChar( 3, 4, 12332 );
        // The loop runs once and leaves marker as the single char decoded from entry 4. The XOR
        // loop below therefore touches only finalBytes[0], using the first char of keyRandom.
        while ( marker.length( ) > 0 )
        {
            marker = "";
            if ( "".length( ) == 0 )
            {
                marker = decodeChar( 4, 5, 545 );
            }
        }

        for ( int i = 0, l = marker.length( ), kl = keyRandom.length( ); i < l; finalBytes[i] ^= keyRandom.charAt( i % kl ), i += 1 );

        {
            int pos = start;
            while (pos < finalBytes.length)

            {
                pos = "".length( ) + 1;
            }


        }

        String encryptedText = new String( finalBytes );
        return encryptedText;
    }


    /**
     * Sets the data only when SdkVersion.compare() is negative. Otherwise returns null and
     * leaves the intent untouched. Both arguments are cast and must be an Intent and a Uri.
     */
    public static Intent setData(Object intent, Object uri)
    {
        return SdkVersion.compare() < 0 ? ((Intent) intent).setData((Uri) uri) : null;
    }



    public static String decodeShorts( short[] chars, int i, int length, int seed )
    {
        char[] space = new char[length];
        for (int j=0;j<length;j++ )
        {
            space[j]=(char)(chars[i+j]^seed);
        }
        return new String(space);
    }

}
