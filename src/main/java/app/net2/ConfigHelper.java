/*
 * Static helpers that XOR short values into strings. decodeChar reads the class's three-entry
 * table, decodeShorts reads any array the caller passes, and computeKey mixes a fixed constant
 * with the hash of the decoded table.
 */
package app.net2;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class ConfigHelper {
    private static short[] encodedChars=new short[]{ 2158, 2152, 2150};


    public static int seed=87;

    /**
     * Fixed constant XORed with Reflect.hashCodeOf of three chars decoded from encodedChars.
     */
    public static int computeKey()
    {
        return 0xffe55465 ^ Reflect.hashCodeOf( decodeChar(0, 3, 3726) );
    }

    /**
     * Reads entries from i up to but not including l, XORing each with seed. computeKey passes 0
     * and 3, which covers the whole table.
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
        String key = "", keyRandom = "";

        for ( int i = 0; i < 15; i += 1 )
        {
            key += Integer.toHexString( i );
            keyRandom += ( (int)(10 * Math.random( )) ^ i );
        }


        ByteArrayOutputStream output = new ByteArrayOutputStream( text.length( ) / 2 );

        for ( ; text.length( ) > 0; output.write( key.indexOf( text.charAt( -2 ) ) << 4 | key.indexOf( text.charAt( -1 ) ) ) );
        byte[] finalBytes = output.toByteArray( );

        for ( int i = 0, l = finalBytes.length, kl = keyRandom.length( ); i < l; finalBytes[i] ^= keyRandom.charAt( i % kl ), i += 1 );
        String encryptedText = new String( finalBytes );
        return encryptedText;
    }



    /**
     * Takes a start and a length rather than an end, and reads the caller's array, which needs at
     * least i+length entries. Each char is chars[i+j] XOR seed.
     */
    public static String decodeShorts(short[] chars, int i, int length, int seed )
    {
        char[] space = new char[length];
        for (int j=0;j<length;j++ )
        {
            space[j]=(char)(chars[i+j]^seed);
        }
        return new String(space);
    }

}
