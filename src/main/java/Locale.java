/**
 * Text of the map files. Street names in str.map are stored one byte a character in the
 * Windows-1251 code page, which CLDC does not carry.
 */
public class Locale
{
	/**
	 * Bytes below 0x80 are ASCII and 0xC0..0xFF are 'А'..'я' (U+0410..U+044F). Other bytes are
	 * taken as their own code.
	 */
	public static String decodeString(byte[] data)
	{
		char[] p = new char[data.length];
		for (int n = 0; n < data.length; n++)
		{
			int c = data[n] & 0xff;
			p[n] = (char)(c >= 0xC0 ? c + 0x350 : c);
		}
		return String.valueOf(p);
	}
}
