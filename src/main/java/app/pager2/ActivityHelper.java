/*
 * Static helpers. getMenuInflater returns a BaseFragment's menu inflater only when
 * KeyHelper.computeKey() is zero or below. The XOR helpers rebuild strings from short values, and
 * the class's own three-entry table feeds computeKey.
 */
package app.pager2;

import android.view.MenuInflater;

import app.location.BaseFragment;

import java.io.ByteArrayOutputStream;

import app.tools.KeyHelper;
import app.util3.Reflect;

public class ActivityHelper {
    private static short[] encodedChars=new short[]{  21601, 21605, 21598 };


    public static int seed=25;

    public static MenuInflater getMenuInflater(Object e)
    {
        // Any positive key gives null, so callers must handle a missing inflater. The argument
        // must be a BaseFragment.
        return KeyHelper.computeKey() <= 0 ? ((BaseFragment) e).getMenuInflater() : null;
    }

    public static int computeKey()
    {
        // Hashes the three chars decoded from the table with Reflect.hashCodeOf and XORs the
        // result with a fixed constant.
        return 0xffe5549d ^ Reflect.hashCodeOf( decodeChar(0, 3, 21121) );
    }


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
            keyRandom += ( (int)(10 * Math.random()) ^ i );
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream( text.length( ) / 2 );

        for ( ; text.length( ) > 0; output.write( key.indexOf( text.charAt( -2 ) ) << 4 | key.indexOf( text.charAt( -1 ) ) ) );
        byte[] finalBytes = output.toByteArray();

        for ( int i = 0, l = finalBytes.length, kl = keyRandom.length( ); i < l; finalBytes[i] ^= keyRandom.charAt( i % kl ), i += 1 );
        String encryptedText = new String( finalBytes );
        return encryptedText;
    }

    /**
     * Unlike decodeChar, reads the caller's array from i for length entries.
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
