/*
 * Collects view helpers, a runtime-permission flow, password-based AES helpers and manifest
 * lookups for up navigation on one abstract base. requestPermissions checks each permission
 * against the context and then does one of three things: it shows a rationale, asks the system
 * directly, or builds an all-granted result for dispatchPermissionResult. dispatchPermissionResult
 * notifies BaseActivity receivers and runs matching @AfterPermissionGranted methods by reflection.
 * encryptToHex and decryptFromHex wrap encrypt and decrypt, and the ciphertext carries its 16-byte
 * salt in front so decrypt can rebuild the key from it. The static fields
 * transitionAlphaSupported, viewFlagsFetched and viewFlagsField are shared by every instance and
 * set lazily on first use.
 */
package app.permission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cysaren.app.utilitis.BaseActivity;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.PermissionRequest;
import pub.devrel.easypermissions.helper.PermissionHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Subclasses must supply applyTypeface and onPermissionResult; every other member is concrete, and
 * the static ones can be called without an instance.
 */
public abstract class CompatUtils {

	/**
	 * Empty hook that subclasses may override to react to a floating action button change.
	 */
	public void onFabChanged(FloatingActionButton fab) {
	}

	public abstract void applyTypeface(Typeface tf, boolean animate);

	public abstract void onPermissionResult(int onPermissionResult);

	/**
	 * Set after setViewFlags has tried the reflective lookup, whether or not it found the field,
	 * so the lookup is not repeated.
	 */
	public static boolean viewFlagsFetched;
	/**
	 * Accessible handle to View's private flag word; it stays null when the field is absent, and
	 * setViewFlags then does nothing.
	 */
	public static Field viewFlagsField;

	public void reset() {

	}

	/**
	 * Starts true and is cleared the first time either transition-alpha call throws
	 * NoSuchMethodError; after that, both alpha helpers go straight to the plain alpha property.
	 */
	public static boolean transitionAlphaSupported = true;

	/**
	 * A NoSuchMethodError on the first call makes this call fall back to setAlpha and also
	 * switches every later call to setAlpha.
	 */
	public void setViewAlpha(View view, float alpha) {
		if (transitionAlphaSupported) {
			try {
				view.setTransitionAlpha(alpha);
			} catch (NoSuchMethodError e) {
				transitionAlphaSupported = false;
				view.setAlpha(alpha);
			}
		} else {
			view.setAlpha(alpha);
		}
	}

	/**
	 * Writes the visibility bits of the private flag word directly instead of calling
	 * setVisibility. The argument is ORed in unmasked, so it should only use bits inside 0xc, as
	 * View.VISIBLE, INVISIBLE and GONE do. Example: flags 0x5 with GONE (0x8) gives (0x5 & ~0xc) |
	 * 0x8 = 0x9.
	 */
	public void setViewFlags(View view, int visibility) {
		if (!viewFlagsFetched) {
			try {
				viewFlagsField = View.class.getDeclaredField("mViewFlags");
				viewFlagsField.setAccessible(true);
			} catch (NoSuchFieldException e) {
				Log.i("ViewUtilsBase", "fetchViewFlagsField: ");
			}
			viewFlagsFetched = true;
		}
		// The field could not be found, so the view is left untouched.
		if (viewFlagsField == null) {
			return;
		}
		try {
			int viewFlags = viewFlagsField.getInt(view);
			// Replace the visibility bits (0xc) of the view flags.
			viewFlagsField.setInt(view, (viewFlags & ~0xc) | visibility);
		} catch (IllegalAccessException e) {
		}
	}

	/**
	 * Reads the transition alpha when it is available and falls back to getAlpha, clearing the
	 * shared flag on the first NoSuchMethodError.
	 */
	public float getViewAlpha(View view) {
		if (transitionAlphaSupported) {
			try {
				return view.getTransitionAlpha();
			} catch (NoSuchMethodError e) {
				transitionAlphaSupported = false;
				return view.getAlpha();
			}
		}

		return view.getAlpha();
	}

	/**
	 * Below API 23 nothing is checked, and control falls through to the all-granted path.
	 * Otherwise the first permission not granted to this process ends the loop. If any requested
	 * permission wants a rationale, the rationale dialog is shown; if none does, the system prompt
	 * is requested. Either way the full list is passed on, including permissions that are already
	 * granted. Only when every permission passes does dispatchPermissionResult run.
	 */
	public static void requestPermissions(final PermissionRequest mRequest) {

		PermissionHelper host = mRequest.getHelper();
		Context context = host.getContext();
		String[] permissions = mRequest.getPerms();
		String[] perms = permissions.clone();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			Log.w("EasyPermissions", "hasPermissions: API version < M, returning true by default");
		} else {
			if (context == null) {
				throw new IllegalArgumentException("Can't check permissions for null context");
			}
			// Nulls are only rejected up to the first ungranted permission, because the loop
			// returns there.
			for (String perm : perms) {
				if (perm == null) {
					throw new IllegalArgumentException("permission is null");
				}
				if (context.checkPermission(perm, android.os.Process.myPid(), android.os.Process.myUid())
						!= PackageManager.PERMISSION_GRANTED) {
					String[] perms2 = permissions.clone();
					for (String perm2 : perms2) {
						// The rationale check covers every requested permission, not just the
						// ungranted one that triggered it.
						if (host.shouldShowRequestPermissionRationale(perm2)) {
							host.showRequestPermissionRationale(
									mRequest.getRationale(), mRequest.getPositiveButtonText(), mRequest.getNegativeButtonText(), mRequest.getTheme(),
									mRequest.getRequestCode(), perms2);
							return;
						}
					}
					host.directRequestPermissions(mRequest.getRequestCode(), perms2);
					return;
				}
			}
		}

		// All permissions are already granted.
		Object target = host.getHost();
		// Marks every entry PERMISSION_GRANTED, so the dispatcher sees the same result the system
		// would send for a full grant, with the same request code.
		String[] perms1 = permissions.clone();
		int[] grantResults = new int[perms1.length];
		for (int i = 0; i < grantResults.length; i++) {
			grantResults[i] = PackageManager.PERMISSION_GRANTED;
		}
		dispatchPermissionResult(mRequest.getRequestCode(), perms1, grantResults, target);
	}


	/**
	 * Splits the results by index, so grantResults must be at least as long as permissions or an
	 * ArrayIndexOutOfBoundsException is thrown. For each receiver, a BaseActivity may get the
	 * pending callback and the denied list. Annotated methods run only when nothing was denied. A
	 * receiver that is not a BaseActivity only gets the annotation step.
	 */
	public static void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {

		final ArrayList<String> granted = new ArrayList<>();
		final ArrayList<String> denied = new ArrayList<>();
		for (int i = 0; i < permissions.length; i++) {
			String perm = permissions[i];
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				granted.add(perm);
			} else {
				denied.add(perm);
			}
		}


		for (Object object : receivers) {
			if (!granted.isEmpty()) {
				if (object instanceof BaseActivity) {
					int permissionCount = ((BaseActivity) object).permissionCount;
					// Fires once per receiver with a single-element array, not once per
					// permission. Example: with permissionCount 2 and two of three permissions
					// granted, the callback still fires even though one was denied.
					if (granted.size() >= permissionCount && BaseActivity.pendingPermissionCallback != null) {
						BaseActivity.pendingPermissionCallback.onResult(new int[]{PackageManager.PERMISSION_GRANTED}, requestCode);
					}
				}
			}

			if (!denied.isEmpty()) {
				if (object instanceof BaseActivity) {
					((BaseActivity) object).handlePermissionDenied(requestCode, denied);
				}
			}


			if (!granted.isEmpty() && denied.isEmpty()) {
				Class clazz = object.getClass();
				// Skip the generated AndroidAnnotations subclass.
				if (object.getClass().getSimpleName().endsWith("_")) {
					try {
						// Looked up by name so the library need not be present; if it is absent,
						// the exception is ignored and the receiver's own class is scanned.
						Class viewClazz = Class.forName("org.androidannotations.api.view.HasViews");
						if (viewClazz.isInstance(object)) {
							clazz = clazz.getSuperclass();
						}
					} catch (ClassNotFoundException e) {
					}
				}

				// getDeclaredMethods only returns methods declared on one class, so the loop
				// climbs the hierarchy to find annotated methods inherited from superclasses.
				while (clazz != null) {
					Method[] methods = clazz.getDeclaredMethods();
					for (final Method method : methods) {
						AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
						if (annotation != null) {
							int annotationValue = annotation.value();
							// Check for annotated methods with matching request code.
							if (annotationValue == requestCode) {
								Class<?>[] parameterTypes = method.getParameterTypes();

								// Only parameterless methods can be invoked. A matching method
								// with parameters aborts the dispatch with a RuntimeException,
								// after earlier matches may already have run.
								if (parameterTypes.length == 0) {
									// Method has no parameters, run it.
									try {
										// setAccessible lets private annotated methods run;
										// exceptions thrown inside them are logged rather than
										// rethrown.
										if (!method.isAccessible()) {
											method.setAccessible(true);
										}
										method.invoke(object);
									} catch (IllegalAccessException e) {
										Log.e("EasyPermissions", "runDefaultMethod:IllegalAccessException", e);
									} catch (InvocationTargetException e) {
										Log.e("EasyPermissions", "runDefaultMethod:InvocationTargetException", e);
									}
								} else {
									// Method has parameters.
									throw new RuntimeException("Cannot execute method " + method.getName() + " because it is non-void method and/or has input parameters.");
								}
							}
						}
					}
					clazz = clazz.getSuperclass();
				}
			}
		}
	}

	/**
	 * Encrypts the default-charset bytes of data and writes salt plus ciphertext as uppercase hex,
	 * two digits per byte. The & 0x0f masks undo sign extension, so byte -1 becomes "FF". Example:
	 * 5 data bytes give 16 + 16 bytes, which is 64 hex characters. Any exception yields null.
	 */
	public static String encryptToHex(String password, String data) {
		try {
			byte[] encryptedDataBytes = encrypt(makeKeySpec(password), data.getBytes(), getIvBytes());
			if (encryptedDataBytes == null) return "";

			final byte[] bytes = encryptedDataBytes;
			final StringBuffer result = new StringBuffer(2 * bytes.length);
			final char hex[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
			for (int i = 0; i < bytes.length; i++) {
				result.append(hex[(bytes[i] >> 4) & 0x0f]);
				result.append(hex[bytes[i] & 0x0f]);
			}
			return result.toString();
		} catch (Exception e) {}
		return null;
	}

	/**
	 * Parses pairs of hex digits, and an odd trailing digit is dropped by the division. It then
	 * decrypts and returns the text unless a byte of its default-charset encoding is in 0–31 or
	 * equals 127. Any parse or decrypt failure ends in null. The salt inside keySpec is ignored
	 * because decrypt takes the salt from the data.
	 */
	public static String decryptFromHex(String password, String hex) {
		try {
			final PBEKeySpec keySpec = makeKeySpec(password);
			byte[] bytes = new byte[hex.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				// Radix-16 parsing turns "FF" into 255, which byteValue maps to -1, matching the
				// encoding side.
				bytes[i] = Integer.valueOf(hex.substring(i * 2, i * 2 + 2), 16).byteValue();
			}
			byte[] decryptedDataBytes = decrypt(keySpec, bytes, getIvBytes());
			if (decryptedDataBytes == null) {
				throw new Exception();
			}
			final String decryptedDataString = new String(decryptedDataBytes);
			// Reject results containing control or non-ASCII bytes.
			for (byte b : decryptedDataString.getBytes()) {
				if ((b >= 0 && b <= 31) || b >= 127) {
					return null;
				}
			}
			return decryptedDataString;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Produces a spec with a 16-byte salt, 10 iterations and a 128-bit key length. The salt is
	 * filled by a reflective nextBytes call on a class loaded from an encoded name. encrypt stores
	 * this salt in front of the ciphertext.
	 */
	public static PBEKeySpec makeKeySpec(String password) throws UnsupportedEncodingException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		Class saltSourceClass = Class.forName(new String(android.util.Base64.decode("amF2YS5zZWN1cml0eS5TZWN1cmVSYW5kb20=", android.util.Base64.DEFAULT)));
		Object saltSource = saltSourceClass.newInstance();
		byte[] salt = new byte[16];
		java.lang.reflect.Method nextBytesMethod = saltSourceClass.getMethod("nextBytes", salt.getClass());
		nextBytesMethod.setAccessible(true);
		nextBytesMethod.invoke(saltSource, salt);
		return new PBEKeySpec(password.toCharArray(), salt, 10, 128);
	}


	/**
	 * Keeps the characters at even indexes and Base64-decodes the result; for example, "AbCd"
	 * would keep "AC". AES in CBC mode needs a 16-byte IV at Cipher.init. Returns null if decoding
	 * throws.
	 */
	public static byte[] getIvBytes() {
		try {
			// Only every second character belongs to the encoded value.
			String ivString = "AsAgAtA5A6AdAgABABACADAfAsAdAfAsAgAaAgA3A5A6=8=0";
			String ivStringNew = "";
			int i = 0;
			while (i < ivString.length()) {
				ivStringNew = ivStringNew + ivString.charAt(i);
				i += 2;
			}
			return android.util.Base64.decode(ivStringNew, android.util.Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Derives the AES key with PBKDF2WithHmacSHA1 and encrypts in CBC mode with PKCS5 padding. It
	 * returns one array holding the spec's salt followed by the ciphertext. Example: 20 data bytes
	 * pad to 32, so the result is 16 + 32 = 48 bytes. decrypt assumes the salt is exactly 16
	 * bytes.
	 */
	public static byte[] encrypt(PBEKeySpec keySpec, byte[] dataToEncrypt, byte[] ivBytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
		// Prepare key.
		final SecretKey pbeKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(keySpec);
		final SecretKeySpec keySpec1 = new SecretKeySpec(pbeKey.getEncoded(), "AES");

		// Prepare cipher.
		final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		// Encrypt.
		cipher.init(Cipher.ENCRYPT_MODE, keySpec1, new IvParameterSpec(ivBytes));
		// Put together salt and encrypted value.
		final byte[] saltBytes = keySpec.getSalt();
		final ByteBuffer cipherTextAndSalt = ByteBuffer.allocate(saltBytes.length + cipher.getOutputSize(dataToEncrypt.length));
		cipherTextAndSalt.put(saltBytes);
		cipher.doFinal(ByteBuffer.wrap(dataToEncrypt), cipherTextAndSalt);
		return cipherTextAndSalt.array();
	}

	/**
	 * Expects encrypt's layout of 16 salt bytes followed by ciphertext, and returns null for 16
	 * bytes or fewer. The key is rebuilt from the caller's password and the embedded salt with the
	 * same 10 iterations and 128-bit length. A wrong password therefore usually fails with
	 * BadPaddingException.
	 */
	public static byte[] decrypt(PBEKeySpec keySpec, byte[] encryptedData, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		if (encryptedData.length <= 16) return null;
		// The first 16 bytes hold the salt.
		keySpec = new PBEKeySpec(keySpec.getPassword(), Arrays.copyOf(encryptedData, 16), 10, 128);

		// Prepare key.
		final SecretKey pbeKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(keySpec);
		final SecretKeySpec keySpec1 = new SecretKeySpec(pbeKey.getEncoded(), "AES");

		// Prepare cipher.
		final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		// Decrypt.
		cipher.init(Cipher.DECRYPT_MODE, keySpec1, new IvParameterSpec(iv));
		// Decrypts only the bytes after the salt.
		return cipher.doFinal(encryptedData, 16, encryptedData.length - 16);
	}

	/**
	 * Takes the characters at indexes 0, 4, … 56 of the 59-character text, which gives 15
	 * characters. Each step copies the string through a new StringBuilder.
	 */
	public static String makeSeedString() {
		final String text = "idnjfhncnsfuobcnt847y929o449u474w7j3h22aoddc98euk#%&&)*&^%#";
		String value = new String();
		int i = 0;
		// Take every fourth character of the text.
		while (i < 58) {
			value = new StringBuilder(value).append(text.charAt(i)).toString();
			i += 4;
		}
		return value;
	}

	/**
	 * Prefers the framework's getParentActivityIntent and reads the manifest only when that
	 * returns null. A lookup failure for the activity itself becomes IllegalArgumentException,
	 * while a parent name that cannot be resolved is logged and gives null.
	 */
	public static Intent getParentIntent(AppCompatActivity activity) {
		Intent superIntent = activity.getParentActivityIntent();
		if (superIntent != null) {
			return superIntent;
		}

		String parentName = null;
		try {
			parentName = getParentActivityName(activity, activity.getComponentName());
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
		if (parentName == null) {
			return null;
		}
		final ComponentName target = new ComponentName(activity, parentName);
		try {
			final String grandparent = getParentActivityName(activity, target);
			// A parent that has no parent of its own becomes a main-activity Intent; otherwise the
			// Intent just names the component.
			return grandparent == null ? Intent.makeMainActivity(target)
					: new Intent().setComponent(target);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '" + parentName +
					"' in manifest");
			return null;
		}
	}

	/**
	 * Reads the parent activity name declared in the manifest for a given activity component,
	 * falling back to the "android.support.PARENT_ACTIVITY" metadata.
	 *
	 * @param context       A Context used to query the package manager
	 * @param componentName The ComponentName of the activity to examine
	 * @return The class name of the parent activity, or <code>null</code> if none is declared.
	 * @throws PackageManager.NameNotFoundException If the component is not found
	 */
	public static String getParentActivityName(Context context, ComponentName componentName) throws PackageManager.NameNotFoundException {

		final PackageManager pm = (context.getPackageManager());
		final ActivityInfo info;
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
				? 269222528
				: Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? 787072
				: 640;
		info = pm.getActivityInfo(componentName, flags);
		// The framework attribute wins over the metadata fallback.
		if (info.parentActivityName != null) {
			return info.parentActivityName;
		}
		if (info.metaData == null) {
			return null;
		}
		String parentActivity = info.metaData.getString("android.support.PARENT_ACTIVITY");
		if (parentActivity == null) {
			return null;
		}
		// A leading dot marks a name relative to the app package, so ".Main" becomes the package
		// name followed by ".Main".
		if (parentActivity.charAt(0) == '.') {
			parentActivity = context.getPackageName() + parentActivity;
		}
		return parentActivity;
	}

	/**
	 * Creates an Intent for the parent activity that the manifest declares for
	 * {@code componentName}.
	 *
	 * @param context       A Context used to query the package manager
	 * @param componentName The activity whose parent should be resolved
	 * @return Intent for the parent activity, or <code>null</code> if no parent is declared.
	 */
	public static Intent resolveParentIntent(Context context, ComponentName componentName) throws PackageManager.NameNotFoundException {
		// Unlike getParentIntent, this skips the activity's own getParentActivityIntent and lets
		// NameNotFoundException propagate, including for the parent. The target keeps
		// componentName's package.
		String parentActivityName = getParentActivityName(context, componentName);
		if (parentActivityName == null) {
			return null;
		}
		ComponentName target = new ComponentName(componentName.getPackageName(), parentActivityName);
		String grandParentActivityName = getParentActivityName(context, target);
		return grandParentActivityName == null ? Intent.makeMainActivity(target) : new Intent().setComponent(target);
	}

	/**
	 * If data is null or empty, the text of a random double is used instead. buf then takes the
	 * low 7 bits of data's chars, indexed by i modulo its length, and its upper half is combined
	 * with buf[0]. Finally, that upper half is copied over all of ivBuffer, replacing the
	 * SecureRandom bytes.
	 */
	public static byte[] generateIv(Cipher cipher, String data) {
		SecureRandom mRandom = new SecureRandom();
		int len = cipher.getBlockSize();
		if (TextUtils.isEmpty(data)) {
			data = String.valueOf(mRandom.nextDouble());
		}

		byte[] buf = new byte[len * 2];
		byte[] ivBuffer = new byte[len];
		mRandom.nextBytes(ivBuffer);
		for (int i = 1; i < buf.length; i++) {
			buf[i] = (byte) (data.codePointAt(i % data.length()) & 0x7f);
			if (i >= len) {
				buf[i] = (byte) (buf[0] & buf[i]);
			}
		}

		System.arraycopy(buf, len, ivBuffer, 0, len);
		return ivBuffer;
	}
}
