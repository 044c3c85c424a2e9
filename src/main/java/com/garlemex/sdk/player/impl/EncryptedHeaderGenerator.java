package com.garlemex.sdk.player.impl;

import android.content.Context;

import com.garlemex.sdk.UrlParser;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * Implementation of a Header generator for encrypted mp3 streams. 
 *
 */
public final class EncryptedHeaderGenerator implements HeaderGenerator {

	/**
	 * note that the context parameter should never be null and is mandatory to get device id.
	 */
	private Context context = null;
	
	/** sizes used for the key derivation **/
	private static final int AES_KEY_SIZE = 16;
	private static final int AES_IV_SIZE = 16;
	private static final int TRACK_KEY_SIZE = 24;
	private static final int TRACK_KEY_MASK = 8;

    /* "magic" header field */
	private static final String HEADER_CLIENT_ID = "+";

	private static final byte[] HEADER_PREFIX = new byte[] {
		0x0A, 0x0B, 0x0C
	};

	/**
	 * build a HeaderGenerator instance with parameter.
	 * @param context an Android context
	 */
	public EncryptedHeaderGenerator(Context context) {
		this.context = context;
	}

	/**
	 * Fits a byte array to iNewLen. Longer input keeps its first bytes, and shorter input is
	 * right-aligned after leading zeros: 10 bytes into 16 gives 6 zero bytes and then the 10
	 * bytes. An array already of that length is returned as is, not copied.
	 */
	private static byte[] resize(byte[] iBytes, int iNewLen) {
		if (iBytes.length == iNewLen) {
			return iBytes;
		}
		else {
			byte[] oRet = new byte[iNewLen];

			if (iBytes.length > iNewLen) {
				System.arraycopy(iBytes, 0, oRet, 0, iNewLen);
			}
			else {
				Arrays.fill(oRet, (byte) 0);
				System.arraycopy(iBytes, 0, oRet, iNewLen - iBytes.length, iBytes.length);
			}

			return oRet;
		}
	}
	
	@Override
	public final byte[] generateHeader(long trackId, String trackKey) throws HeaderCreationException {
  
	  try {
		  byte[] clearHeader;
		  String deviceId = UrlParser.getDeviceId(context);
		  // The current time in the clear header makes each generated header differ, even for the
		  // same track and key.
		  String currentTime = String.valueOf(System.currentTimeMillis());

		  /* Format the header */
		  clearHeader =
				  (UrlParser.encode(String.valueOf(trackId)) 
						  + ":" 
						  + deviceId 
						  + ":" 
						  + currentTime
						  + HEADER_CLIENT_ID
				  ).getBytes();

		  /* Derive the AES key */
		  byte[] trackKeyBytes = trackKey.getBytes("UTF-8");
		  byte[] deviceIdBytes = deviceId.getBytes("UTF-8");

		  // The track key becomes exactly 24 bytes and the device id 16, so the loop below never
		  // reads out of range, whatever their original lengths.
		  trackKeyBytes = resize(trackKeyBytes, TRACK_KEY_SIZE);
		  deviceIdBytes = resize(deviceIdBytes, AES_IV_SIZE);

		  byte[] aesKey = new byte[AES_KEY_SIZE];

		  // Key byte i is device id byte 15-i XOR track key byte i+8. This reads the device id
		  // backwards against track key bytes 8 to 23; for example, aesKey[0] uses device byte 15
		  // and track byte 8.
		  for (int i = 0; i < aesKey.length; ++i) {
			  aesKey[i] = (byte) (
					  deviceIdBytes[AES_IV_SIZE - 1 - i] ^ trackKeyBytes[i + TRACK_KEY_MASK]
			  );
		  }
		  
		  /* Encrypt the header */
		  SecretKeySpec key = new SecretKeySpec(aesKey, "AES");
		  Cipher cipher = Cipher.getInstance("AES");
		  cipher.init(Cipher.ENCRYPT_MODE, key);
		  // The result is the 3-byte prefix, then one byte holding the ciphertext length plus 10
		  // cut to 8 bits, then the ciphertext. For example, 48 bytes of ciphertext give 58, and
		  // lengths above 245 wrap.
		  byte[] encryptedHeader = cipher.doFinal(clearHeader);

		  /* Compute prefixed and padded header */
		  byte[] oRet = new byte[HEADER_PREFIX.length + 1 + encryptedHeader.length];

		  /* Copy the prefix */
		  System.arraycopy(HEADER_PREFIX, 0, oRet, 0, HEADER_PREFIX.length);

		  /* Add a byte derived from the encrypted header size */
		  oRet[HEADER_PREFIX.length] = (byte) (encryptedHeader.length + 10);

		  /* Copy the encrypted header */
		  System.arraycopy(encryptedHeader, 0, oRet, HEADER_PREFIX.length + 1, encryptedHeader.length);

		  /* All done */
		  return oRet;
	  } catch (BadPaddingException e) {
		  // Every checked crypto or encoding failure is wrapped in HeaderCreationException, the
		  // only checked exception the interface allows.
		  throw new HeaderCreationException(e);
	  } catch (InvalidKeyException e) { 
		  throw new HeaderCreationException(e);
	  } catch (NoSuchAlgorithmException e) {
		  throw new HeaderCreationException(e);
	  } catch (UnsupportedEncodingException e) {
		  throw new HeaderCreationException(e);
	  } catch (NoSuchPaddingException e) {
		  throw new HeaderCreationException(e);
	  } catch (IllegalBlockSizeException e) {
		  throw new HeaderCreationException(e);
	  }
	}
}
