/*
 * Static helpers for an Android app. They render bitmaps (a drawable into a bitmap, a QR code with
 * an optional centred logo, a watermark blend), turn a raw PCM recording into a WAV file by
 * writing a 44-byte header with little-endian writers, clean up and list directories, open an app
 * store chosen by device brand, and sign request parameters with HMAC-SHA1. The methods keep no
 * state between calls and read only MainApp.application and MainApp.signKey. Some call each other:
 * buildSignedQuery calls hmacSha1Sign, createQrCodeBitmap calls overlayLogoBitmap, openAppMarket
 * calls getAppVersionCode and openMarketIntent, and readStreamAsString calls readAllBytes.
 */
package com.cysaren.app.utilitis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Declared abstract and holding only static members, so callers use it through the class name
 * rather than creating instances.
 */
public abstract class MiscUtils {
	
	/**
	 * Returns a new ARGB_8888 bitmap of the requested size with the drawable stretched to fill it.
	 * If the drawable is null, the bitmap stays fully transparent. With roundEdge, a white rounded
	 * rectangle is painted first, with corner radii of 30% of each side: a 100x80 bitmap gets
	 * radii of 30 and 24.
	 */
	public static Bitmap drawableToBitmap(Context context, int drawableId, int bitmapWidth, int bitmapHeight, boolean roundEdge) {
		Drawable drawable = context.getDrawable(drawableId);
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		int width = bitmapWidth < 0 ? canvas.getWidth() : bitmapWidth;
		int height = bitmapHeight < 0 ? canvas.getHeight() : bitmapHeight;

		if (drawable != null) {
			if (roundEdge) {
				Paint roundPaint = new Paint();
				roundPaint.setAntiAlias(true);
				roundPaint.setDither(true);
				roundPaint.setColor(0xFFFFFFFF);
				// Painted before the drawable so that it shows through any transparent areas of
				// the drawable and gives the rounded white backing.
				canvas.drawRoundRect(0, 0, width, height, width * 0.3f, height * 0.3f, roundPaint);
			}
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
		}

		return bitmap;
	}
	
	/**
	 * Joins language, OS release, model and brand with '#', e.g. "en#13#M#b". A reflective brand
	 * lookup can then append a marker and Build.DISPLAY.
	 */
	public static String getSystemInfo() {
		Locale ml = Locale.getDefault();
		String lang = ml.getLanguage();
		String systemVersion = Build.VERSION.RELEASE;
		String mobileModel = Build.MODEL;
		String mobileBrand = Build.BRAND;
		String systemInfoText = lang + "#" + systemVersion + "#" + mobileModel + "#" + mobileBrand;
		
		boolean isHarmony = false;
		// Any failure in the reflective lookup, or a null result, leaves isHarmony false, so the
		// base string is returned unchanged. Only a getOsBrand result that matches the literal
		// case-insensitively extends it.
		try {
		    Class build = Class.forName("");
		    Method get = build.getMethod("getOsBrand", new Class[0]);
		    Object invoke = get.invoke(build, new Object[0]);
		    if (invoke != null) {
				isHarmony = "harmony".equalsIgnoreCase(invoke.toString());
		    }
		} catch (Throwable e) {
			isHarmony = false;
		}
		if (isHarmony) {
			systemInfoText = systemInfoText + "#HarmonyOS" + Build.DISPLAY;
		}
		return systemInfoText;
	}

	/**
	 * Wraps a 16 kHz, mono, 16-bit PCM file in a WAV container. It builds the 44-byte header in
	 * memory, deletes any existing output file, copies the PCM bytes after the header, and finally
	 * deletes the source PCM file. A missing input, an IO error (which is logged) or an output
	 * file that cannot be deleted all end the method silently.
	 */
	public static void convertPcmToWav(String input, String output) {
		// 原始PCM音频路径
		File pcm = new File(input);
		if (!pcm.exists()) {
			return;
		}
		
		// 特定wav格式定义
		int byteRate = 16000 * 1 * 2;// 1秒完整数据的大小(bps)
		int totalAudioLen = (int) pcm.length();// audio_len
		// The RIFF ChunkSize counts everything after its own 8-byte prefix. For a one-second
		// recording of 32000 bytes it is 32036.
		int totalDataLen = totalAudioLen + 36;// audio_len + 44 - 8
		// Block align is 1 channel * 16 bits / 8 = 2 bytes per sample frame. It must agree with
		// channels and bitsPerSample below.
		int channals = 2;// 块对齐（每个采样帧的字节数）
		long longSampleRate = 16000; // 采样率
		// 对16bit pcm文件来说，1秒钟的数据量为(bps)：（采样率hz）16000 * （声道1） * （采样位_16） / 8
		byte channels = (byte) 1;// 如果是双声道，则改为2
		int bitsPerSample = 16;// 采样位,指每个采样点使用的位数
		

		// WAV定义:
		byte[] headBuf = null;
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			writeChars(bout, new char [] {'R', 'I', 'F', 'F'});
			
			// Header fields follow the canonical PCM WAV layout, so their order must not change:
			// the RIFF tag, size, WAVE tag, fmt chunk (16 bytes), then the data tag and data size.
			writeLittleEndianInt(bout, totalDataLen); // ChunkSize = Subchunk2Size + 36
			
			writeChars(bout, new char [] {'W', 'A', 'V', 'E'});
			
			writeChars(bout, new char [] {'f', 'm', 't', ' '});
			
			writeLittleEndianInt(bout, 16); // 对于16bit，benSubChunkSize=16，如果为其它非PCM则可能有附加信息
			writeLittleEndianShort(bout, 1); // 压缩码 = 1 指PCM编码
			writeLittleEndianShort(bout, channels);
			writeLittleEndianInt(bout, (int) longSampleRate);
			writeLittleEndianInt(bout, (int) byteRate);
			writeLittleEndianShort(bout, (short) channals);
			writeLittleEndianShort(bout, (short) bitsPerSample);
			
			writeChars(bout, new char [] {'d', 'a', 't', 'a'});
			
			writeLittleEndianInt(bout, (int) totalAudioLen);
			
			bout.flush();
			headBuf = bout.toByteArray();
			bout.close();
		} catch (IOException ioe) {
			String msg = ioe.getMessage();
			if (msg != null) {
				Log.e("PcmToWav", msg);
			} else {
				Log.e("PcmToWav", "NULL MESSAGE");
			}
			return;
		}
		// The field writes must add up to exactly 44 bytes. If they do not, nothing is written and
		// the PCM file is kept.
		if (headBuf.length != 44) {
			return;
		}
		
		File wav = new File(output);
		if (wav.exists()) {
			if (!wav.delete()) {
				return;
			}
		}
		try {
			// Audio data is streamed in 4 KB chunks, so memory use does not grow with the file
			// size.
			byte tmpByteArray[] = new byte[4096];
			OutputStream wavOutStream = new BufferedOutputStream(new FileOutputStream(output));
			wavOutStream.write(headBuf, 0, headBuf.length);
			// WAV的Data块数据

			InputStream pcmInStream = new BufferedInputStream(new FileInputStream(pcm));
			int readCount = pcmInStream.read(tmpByteArray);
			while (readCount != -1) {
				wavOutStream.write(tmpByteArray, 0, readCount);
				readCount = pcmInStream.read(tmpByteArray);
			}
			pcmInStream.close();
			wavOutStream.close();
		} catch (IOException ioe) {
			String msg = ioe.getMessage();
			if (msg != null) {
				Log.e("PcmToWav", msg);
			} else {
				Log.e("PcmToWav", "NULL MESSAGE");
			}
			return;
		}

		// The source PCM is removed only after the whole copy succeeded. Any earlier return leaves
		// it in place.
		if (pcm.delete()) {
			Log.i("PcmToWav",
					"makePCMFileToWAVFile  success!"
							+ new SimpleDateFormat("yyyy-MM-dd hh:mm", java.util.Locale.getDefault()).format(new Date()));
		} else {
			return;
		}
	}

	/**
	 * Writes value as four bytes, least significant first. Each shift pair moves one byte into the
	 * low 8 bits before the byte cast, so sign extension does not matter. Example: 32036 = 0x7D24
	 * gives 0x24, 0x7D, 0x00, 0x00.
	 */
	public static void writeLittleEndianInt(ByteArrayOutputStream raf, int value) throws IOException {
		byte[] valbuf = new byte[4];
		valbuf[0] = (byte) ((value << 24) >> 24);
		valbuf[1] = (byte) ((value << 16) >> 24);
		valbuf[2] = (byte) ((value << 8) >> 24);
		valbuf[3] = (byte) (value >> 24);
		raf.write(valbuf);
	}

	/**
	 * Writes only the low 16 bits, low byte first. For example, 1 becomes 0x01, 0x00, and any
	 * higher bits of value are dropped.
	 */
	public static void writeLittleEndianShort(ByteArrayOutputStream raf, int value) throws IOException {
		byte[] valbuf = new byte[2];
		valbuf[0] = (byte) ((value << 24) >> 24);
		valbuf[1] = (byte) ((value << 16) >> 24);
		raf.write(valbuf);
	}

	/**
	 * Each char is cut to its low 8 bits, so only ASCII chunk tags such as "RIFF" come out
	 * correctly.
	 */
	public static void writeChars(ByteArrayOutputStream raf, char[] value) {
		for (char c : value) {
			raf.write((byte) c);
		}
	}

	/**
	 * Checks, through the given IWXAPI, that the client app is installed and reports a supported
	 * API level of at least the constant below. Each failing check shows a long toast on the
	 * application context and returns false.
	 */
	public static boolean isWeChatReady(IWXAPI api) {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(MainApp.application, "未检测到微信，请先下载安装微信。", Toast.LENGTH_LONG).show();;
			return false;
		}
		if (api.getWXAppSupportAPI() < 0x22000001) {
			Toast.makeText(MainApp.application, "您的微信版本过低，不支持微信扫码登录，请安装或升级微信版本。", Toast.LENGTH_LONG).show();;
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the names of the direct children of urlPath, both files and subdirectories, without
	 * recursing. A missing directory is created and gives an empty list. A path that is a plain
	 * file also gives an empty list, because listFiles returns null for it.
	 */
	public static ArrayList listFileNames(String urlPath) {
		ArrayList ls = new ArrayList();
		File sdpath = new File(urlPath);
    	if(sdpath.exists() == false) {
    		sdpath.mkdirs();
    	} else {
    		File[] files = sdpath.listFiles();
	        if(files != null) {
	            int fileSize = files.length;
	            for(int i = 0; i < fileSize; i++) {
	                File file = files[i];
	                ls.add(file.getName());
	            }
	        }
    	}
		return ls;
	}
	
	/**
	 * Must run where the context can show a dialog. The positive button has a null listener, so
	 * tapping it only dismisses the dialog.
	 */
	public static void showMessageDialog(Context context, String msg) {
		AlertDialog.Builder dleBuilder = new AlertDialog.Builder(context);
		dleBuilder.setTitle("");
		dleBuilder.setMessage(msg);
		dleBuilder.setPositiveButton("", null);
		dleBuilder.create().show();
	}
	
	/**
	 * Deletes depth-first: plain files go first, subdirectories are emptied recursively, and the
	 * directory itself is deleted last, because File.delete fails on a non-empty directory. Delete
	 * results are ignored, so one child that cannot be removed quietly keeps its parents. A
	 * missing path or a plain file is left alone.
	 */
	public static void deleteRecursively(File file) {
		if(file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
	        if(files != null) {
	            int fileSize = files.length;
	            for(int i = 0; i < fileSize; i++) {
	                File f = files[i];
	                if(f.isFile()) {
	                	f.delete();
	                } else if(f.isDirectory()) {
	                	deleteRecursively(f);
	                }
	            }
	            file.delete();
	        }
		}
	}

	/**
	 * Empties the directory through the same steps as deleteRecursively but keeps the root
	 * directory itself. A missing path or a plain file is ignored.
	 */
	public static void clearDirectory(String urlPath) {
		File file = new File(urlPath);
		if(file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
	        if(files != null) {
	            int fileSize = files.length;
	            for(int i = 0; i < fileSize; i++) {
	                File f = files[i];
	                if(f.isFile()) {
	                	f.delete();
	                } else if(f.isDirectory()) {
	                	deleteRecursively(f);
	                }
	            }
	        }
		}
	}

	public static final int[] EMPTY_INTS_A = {};
	public static final int[] EMPTY_INTS_B = {};

	/**
	 * Drawable resource ids, 14 in this list. ANIMATE_ICON_IDS_HEAD repeats its first seven
	 * entries in the same order, so a change to one list must be mirrored in the other.
	 */
	public static final int[] ANIMATE_ICON_IDS = new int[] { R.drawable.animate_feed, R.drawable.animate_god, R.drawable.animate_safe, R.drawable.animate_knight, R.drawable.animate_immortal,
			R.drawable.animate_ker, R.drawable.animate_king,
			R.drawable.animate_addoil, R.drawable.animate_date, R.drawable.animate_dlaugh, R.drawable.animate_grin, R.drawable.animate_pass, R.drawable.animate_roll, R.drawable.animate_twist };

	/**
	 * Twelve drawable ids. ANIMATE_MOOD_IDS_TAIL repeats the last five, from animate_danger to
	 * animate_worker, in the same order.
	 */
	public static final int[] ANIMATE_MOOD_IDS = new int[] { R.drawable.animate_act, R.drawable.animate_boring, R.drawable.animate_doubt,
			R.drawable.animate_frighten, R.drawable.animate_inn, R.drawable.animate_tired, R.drawable.animate_why, R.drawable.animate_danger,
			R.drawable.animate_drop, R.drawable.animate_people, R.drawable.animate_terrified, R.drawable.animate_worker };

	public static final int[] ANIMATE_ICON_IDS_HEAD = new int[] { R.drawable.animate_feed, R.drawable.animate_god, R.drawable.animate_safe, R.drawable.animate_knight, R.drawable.animate_immortal,
			R.drawable.animate_ker, R.drawable.animate_king };

	public static final int[] ANIMATE_MOOD_IDS_TAIL = new int[] { R.drawable.animate_danger,
			R.drawable.animate_drop, R.drawable.animate_people, R.drawable.animate_terrified, R.drawable.animate_worker };
	
	public static void openAppMarket(Activity activity) {
	    String romName = "";
	    String brand = android.os.Build.BRAND; // 手机品牌
	    // Build.BRAND is checked for null so that toLowerCase cannot throw. In that case romName
	    // keeps its initial value.
	    if (brand != null) {
		   brand = brand.toLowerCase();
		   if (brand.equals("") || brand.equals("nova")) {
			  romName = "";
		   }else if(brand.equals("harmony")){
			  romName = "isHarmony";
		   }else if(brand.equals("honor")){
			  romName = "isHonor";
		   }else if(brand.equals("") || brand.equals("redmi")){
			  romName = "";
		   }else if(brand.equals("oppo")){
			  romName = "isOppo";
		   }else if(brand.equals("vivo")){
			  romName = "isVivo";
		   }else if(brand.equals("")){
			  romName = "";
		   }else if(brand.equals("samsung")){
			  romName = "isSamsung";
		   }else if(brand.equals("letv") || brand.equals("lemobile")){
			  romName = "isLetv";
		   }else if(brand.equals("smartisan")){
			  romName = "isChuizi";
		   }else if(brand.equals("sony")){
			  romName = "isSony";
		   }else if(brand.equals("oneplus")){
			  romName = "isOnePlus";
		   }else if(brand.equals("realme")){
			  romName = "isRealme";
		   }else if(brand.equals("lenovo")){
			  romName = "isLenovo";
		   }else if(brand.equals("")){
			  romName = "";
		   }else if(brand.equals("")){
			  romName = "";
		   }else if(brand.equals("")){
			  romName = "";
		   }else if(brand.equals("coolpad")){
			  romName = "isCoolpad";
		   }
	    }
	    		
		if (romName.equals("") || romName.equals("isHarmony")) {
			try {
				Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
				intent.setPackage("");
				intent.putExtra("APP_PACKAGENAME", "");
				activity.startActivity(intent);
			} catch (Exception r) {
				Toast.makeText(activity, "您的手机没有安装华为应用市场", Toast.LENGTH_SHORT).show();
				r.printStackTrace();
			}
		} else if (romName.equals("isHonor")) {
			try {
				Uri uri = Uri.parse("honormarket://details?id=com.cysaren.cz");
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			} catch (Exception r) {
				Toast.makeText(activity, "您的手机没有安装荣耀应用市场", Toast.LENGTH_SHORT).show();
				r.printStackTrace();
			}
		} else if (romName.equals("isOppo") || romName.equals("isOnePlus") || romName.equals("isRealme")) {
			if (getAppVersionCode(activity, "com.heytap.market") >= 84000) {
				openMarketIntent(activity,Uri.parse("oaps://mk/developer/comment?pkg=com.cysaren.cz"),"com.heytap.market");
			}
			else if(getAppVersionCode(activity, "com.oppo.market") >= 84000) {
				openMarketIntent(activity,Uri.parse("oaps://mk/developer/comment?pkg=com.cysaren.cz"),"com.oppo.market");
			} else {
				try {
					Uri uri = Uri.parse("market://details?id=com.cysaren.cz");
					Intent intent = new Intent("android.intent.action.VIEW", uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				} catch (Exception r) {
					Toast.makeText(activity, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
					r.printStackTrace();
				}
			}
			
		} else if (romName.equals("isVivo")) {
			try {
				// The extra th_name query parameter is passed along inside the market URI to the
				// store that handles it.
				Uri uri = Uri.parse("market://details?id=com.cysaren.cz&th_name=need_comment");
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setPackage("");

				activity.startActivity(intent);
			} catch (Exception r) {
				Toast.makeText(activity, "您的手机没有安装Vivo应用市场", Toast.LENGTH_SHORT).show();
				r.printStackTrace();
			}

		} else if (romName.equals("")) {
			try {
				Uri uri = Uri.parse("mimarket://comments?id=com.cysaren.cz");
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setPackage("");
				activity.startActivity(intent);
			} catch (Exception r) {
				Toast.makeText(activity, "您的手机没有安装小米应用市场", Toast.LENGTH_SHORT).show();
				r.printStackTrace();
			}
		} else {
			try {
				Uri uri = Uri.parse("market://details?id=com.cysaren.cz");
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			} catch (Exception r) {
				Toast.makeText(activity, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
				r.printStackTrace();
			}
		}
	}
	
    /**
     * Sends an ACTION_VIEW intent for uri limited to packageName, so only that app can handle it.
     * If it is absent, startActivity throws ActivityNotFoundException, which is caught here. The
     * toast text is the same for any packageName.
     */
    public static void openMarketIntent(Activity activity, Uri uri, String packageName) {
	    try {
		   Intent intent = new Intent();
		   intent.setAction(Intent.ACTION_VIEW);
		   intent.addCategory(Intent.CATEGORY_DEFAULT);
		   intent.setPackage(packageName);
		   intent.setData(uri);
		   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   activity.startActivity(intent);
	    } catch (Exception r) {
		   Toast.makeText(activity, "您的手机没有安装Oppo应用市场", Toast.LENGTH_SHORT).show();
		   r.printStackTrace();
	    }
    }
	
	/**
	 * Returns the installed version code of pkg, or -1 when the package is not found. From API 28
	 * it uses getLongVersionCode, which also carries the versionCodeMajor bits. Older releases
	 * fall back to the int versionCode.
	 */
	public static long getAppVersionCode(Activity activity,String pkg) {
		try {
			PackageInfo versionCode = activity.getPackageManager().getPackageInfo(pkg, PackageManager.GET_META_DATA);
			if (versionCode != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					return versionCode.getLongVersionCode();
				} else {
					return versionCode.versionCode;
				}
			}
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return -1;
	}

	/**
	 * Each position is a lowercase letter or a digit with equal odds: nextInt(26) + 97 covers 'a'
	 * to 'z', and nextInt(10) appends one digit. The result therefore has exactly strLength
	 * characters, and zero or a negative length gives an empty string.
	 */
	public static String generateRandomString(int strLength) {
		StringBuilder rs = new StringBuilder();
		Random random = new Random();
		int i;
		for (i = 0; i < strLength; i++) {
			boolean letterOrDigit = random.nextInt(2) % 2 == 0;
			if (letterOrDigit) {
				rs.append((char) (random.nextInt(26) + 97));
			} else {
				rs.append(random.nextInt(10));
			}
		}
		return rs.toString();
	}

    /**
     * Computes HMAC-SHA1 of data's UTF-8 bytes, keyed with sign_key's UTF-8 bytes, and
     * Base64-encodes the 20-byte result into 28 characters ending in '='.
     */
    public static String hmacSha1Sign(String data, int urlEncode, String sign_key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
		String accessKeySecret = sign_key;
		Charset charset = StandardCharsets.UTF_8;

		SecretKeySpec signingKey = new SecretKeySpec(accessKeySecret.getBytes(charset), "HmacSHA1");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(signingKey);
		byte[] rawHmac = mac.doFinal(data.getBytes(charset));
		if (urlEncode == 1) {
			// Base64.DEFAULT adds a trailing newline, which the regex strips. URL encoding then
			// turns '+', '/' and '=' into %2B, %2F and %3D so the signature can sit in a query
			// string.
			return URLEncoder.encode(Base64.encodeToString(rawHmac, Base64.DEFAULT).replaceAll("[\r\n]", ""), "UTF-8");
		} else {
			return Base64.encodeToString(rawHmac, Base64.DEFAULT).replaceAll("[\r\n]", "");
		}
    }

	/**
	 * Builds a canonical parameter string: the TreeMap sorts keys so the order does not depend on
	 * HashMap iteration. It appends the app signature digest and signs the result with
	 * hmacSha1Sign using MainApp.signKey. Keys and values must be non-null Strings, because they
	 * are cast and a null value throws at the equals check.
	 */
	public static String buildSignedQuery(HashMap m, int urlEncode) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        Map map = new TreeMap(m);
        StringBuilder query = new StringBuilder();
        String v, k;
        for(final Iterator iter = map.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iter.next();
            k = (String) entry.getKey();
            v = (String) entry.getValue();
            // An existing "signal" entry is left out so that a signature never signs itself.
            // Parameters with empty values are skipped too. Each kept pair ends with '&', so {b=2,
            // a=1} becomes "a=1&b=2&".
            if (k.equals("signal") || v.equals("")) {
                continue;
            }
            query.append(k).append("=").append(v).append("&");
        }
        String query_app =query.toString();
        String app_signature = "";
        Context context =  MainApp.application.getApplicationContext();
        Signature[] signatures;
        try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo("", PackageManager.GET_SIGNATURES);
			if (packageInfo != null) {
				signatures = packageInfo.signatures;
			} else {
				signatures = null;
			}
        } catch (PackageManager.NameNotFoundException e) {
			signatures = null;
        }
        // Any exception in this block is swallowed, for example no signatures or an empty array.
        // app_signature then keeps its initial value, and signing still goes ahead.
        try {
            MessageDigest mDigest = MessageDigest.getInstance("");
            mDigest.update(signatures[0].toByteArray());
            byte[] bytes = mDigest.digest();

            if (bytes != null) {
                StringBuilder sBuilder = new StringBuilder(bytes.length * 2);
                for (int i=0; i<bytes.length; i++) {
                    // Lower-case hex with zero padding: byte -1 masks to 255 and gives "ff", and
                    // byte 10 gives "a", which is padded to "0a".
                    String s = Integer.toString(bytes[i] & 0xFF, 16);
                    if (s.length() == 1) {
                        s = "0" + s;
                    }
                    sBuilder.append(s);
                }
                app_signature= sBuilder.toString();
            } else {
                app_signature = null;
            }
        }catch (Exception e) {}
        // The appsignature pair goes only into the signed input. It is not part of the returned
        // query.
        String query_string = query_app + "appsignature=" + app_signature;
        if (urlEncode == 1) {
			// With urlEncode 1, the returned string starts with '?' and reuses the sorted query,
			// trailing ampersand included, before "&signal=" and the encoded signature. Otherwise
			// only the bare signature is returned.
			return "?"+query_app+"&signal="+ hmacSha1Sign(query_string, urlEncode, MainApp.signKey);
		} else {
			return hmacSha1Sign(query_string, urlEncode, MainApp.signKey);
		}
    }

	/**
	 * Adding 0.5 before the int cast rounds positive values to the nearest pixel. At density 2.75,
	 * 10dp gives 27.5 + 0.5 = 28px. Negative values are truncated toward zero.
	 */
	public static int dpToPx(Context ctx, float dp) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * Returns null for empty text, a negative size or a WriterException. Otherwise it returns an
	 * ARGB bitmap of exactly code_width x code_height, with dark modules in code_color and light
	 * ones in bg_color. margin is passed to ZXing as a string hint.
	 */
	public static Bitmap createQrCodeBitmap(String text, int code_width, int code_height, String margin, int code_color, int bg_color, Bitmap overlayBitmap) {
		if (TextUtils.isEmpty(text) || code_width < 0 || code_height < 0) {
			return null;
		}
		// 生成二维矩阵,编码时指定大小
		try {
			Hashtable<EncodeHintType, String> hints = new Hashtable<>();
			// The UTF-8 character set hint makes non-ASCII text encode as UTF-8 bytes inside the
			// QR code.
			if (!TextUtils.isEmpty("UTF-8")) {
				hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			}
			if (!TextUtils.isEmpty("")) {
				hints.put(EncodeHintType.ERROR_CORRECTION, "");
			}
			if (!TextUtils.isEmpty(margin)) {
				hints.put(EncodeHintType.MARGIN, margin);
			}
			
			BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, code_width, code_height,
					hints);
			
			// 二维矩阵转为一维像素数组,也就是一直横着排了
			int[] pixels = new int[code_width * code_height];
			
			// Row-major layout: module (x, y) goes to index y * code_width + x, so with a width of
			// 200, (5, 3) lands at 605.
			for (int y = 0; y < code_height; y++) {
				for (int x = 0; x < code_width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * code_width + x] = code_color;
					} else {
						pixels[y * code_width + x] = bg_color;
					}
				}
			}
			
			Bitmap bitmap = Bitmap.createBitmap(code_width, code_height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, code_width, 0, 0, code_width, code_height);
			// The logo is drawn onto a new bitmap that replaces the plain QR bitmap.
			if (overlayBitmap != null) {
				bitmap = overlayLogoBitmap(bitmap, overlayBitmap);
			}
			
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns a new bitmap with image drawn unchanged and logo centred over it, scaled to 20% of
	 * the image's width and height on each axis independently. A null image gives null, and a null
	 * logo gives the original image.
	 */
	public static Bitmap overlayLogoBitmap(Bitmap image, Bitmap logo) {
		if (image == null) {
			return null;
		}
		if (logo == null) {
			return image;
		}
		
		int imgW = image.getWidth();
		int imgH = image.getHeight();
		
		int logoW = logo.getWidth();
		int logoH = logo.getHeight();
		
		Bitmap newBitmap = Bitmap.createBitmap(imgW, imgH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		canvas.drawBitmap(image, 0, 0, null);
		// Scaling happens around the image centre, so the logo drawn centred at its natural size
		// shrinks toward that point. With a 500x500 image and a 250x250 logo, the factor is 0.4,
		// and the logo ends up at 200..300, which is 100px or 20%.
		canvas.scale(0.20f * imgW / logoW, 0.20f * imgH / logoH, imgW / 2f, imgH / 2f);
		canvas.drawBitmap(logo, imgW / 2 - logoW / 2, imgH / 2 - logoH / 2, null);
		return newBitmap;
	}
	
	/**
	 * Bands use strict upper bounds, so 72.5 gives "Good!" and 99.2 gives "Perfect!". NaN fails
	 * every comparison and so reaches the final branch.
	 */
	public static String getScoreComment(double score) {
		if (score < 60) {
			return "";
		} else if (score < 65) {
			return "";
		} else if (score < 70) {
			return "Nice!";
		} else if (score < 75) {
			return "Good!";
		} else if (score < 80) {
			return "Great!";
		} else if (score < 85) {
			return "Wonderful!";
		} else if (score < 90) {
			return "Excellent!";
		}	else if (score < 94) {
			return "Magnificent!";
		}	else if (score < 97) {
			return "Awesome!";
		}	else if (score < 99) {
			return "Amazing!";
		}	else if (score < 99.5) {
			return "Perfect!";
		}	else if (score >= 99.5) {
			return "Incredible!";
		} else {
			return "";
		}
	}
	
	/**
	 * Shrinks the text size in 2px steps from the current size until the measured text fits inside
	 * the button's width minus its padding. The size applied last is the one that fit. Before
	 * layout, getWidth() is 0, so the size keeps shrinking until the loop stops at 4px or below.
	 */
	public static void autoSizeButtonText(Button button) {
		float targetSize = button.getTextSize();
		float buttonInnerWidth = button.getWidth()
				- button.getPaddingLeft() - button.getPaddingRight();

		while (true) {
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetSize);
			// The width is measured right after the size is applied and before the decrement. So
			// when the loop breaks, the size left on the button is the one just measured.
			float currentTextWidth = button.getPaint().measureText(button.getText()
					.toString());
			targetSize -= 2;
			if (targetSize > 2 && currentTextWidth > buttonInnerWidth) {
				continue;
			}
			break;
		}
	}

	// 分数对应的星级（0-5）
	public static int getStarCount(double score) {
		// Each threshold sits 0.001 below a round number, so 90 gives 5 stars, 55 gives 2 stars,
		// and 29.999 gives 0 stars.
		if (score > 89.999) {
			return 5;
		} else if (score > 79.999) {
			return 4;
		} else if (score > 59.999) {
			return 3;
		} else if (score > 49.999) {
			return 2;
		} else if (score > 29.999) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * Returns true for any listed numeral word, matched ignoring case for the English ones; for a
	 * single uppercase character such as "B"; or for text that is only digits once '-', ',', '('
	 * and ')' are removed, such as "(12)". Text made only of those symbols, such as "--", becomes
	 * empty and also counts as true. text must not be null.
	 */
	public static boolean isNumberLike(String text) {
		if (text.equals("") || text.equals("II") || text.equals("III") || text.equals("") || text.equals("") || text.equals("") || text.equals("") || text.equals("") || text.equals("") || text.equals("") || text.equals("") || text.equals("") || text.equalsIgnoreCase("one") || text.equalsIgnoreCase("two") || text.equalsIgnoreCase("three") || text.equalsIgnoreCase("four") || text.equalsIgnoreCase("five") || text.equalsIgnoreCase("") || text.equalsIgnoreCase("seven")|| text.equalsIgnoreCase("eight")|| text.equalsIgnoreCase("night")|| text.equalsIgnoreCase("")) {
			return true;
		}
		if (text.length() == 1) {
			char ch = text.charAt(0);
			if (Character.isUpperCase(ch)) {
				return true;
			}
		}
		text = text.replace("-", "").replace(",", "").replace("(", "").replace(")", "");
		int count = 0;
		for(int i = 0;i < text.length();i++){ 
			if(Character.isDigit(text.charAt(i))){ 
				count++; 
			}
		}
		if (count == text.length()) {
			return true;
		}
		return false;
	}
	
	public static ArrayList splitNameAndNumber(String text) {
    	// Two non-overlapping passes collapse runs of up to four spaces into one. Longer runs
    	// still leave empty tokens after the split.
    	String normalizedText = text.replace("  ", " ");
    	normalizedText = normalizedText.replace("  ", " ");
    	ArrayList list = new ArrayList();
    	// Looks for the first token at index 1, 2 or 3 that isNumberLike. The tokens before it are
    	// joined as the name, the token itself becomes the number, and any later tokens form a
    	// third element. If none of these tokens matches, the original, unnormalised text is
    	// returned as the only element. Example: "Red Team 7 up" gives ["Red Team", "7", "up"].
    	String[] ls = normalizedText.split(" ");
    	if (ls.length <= 1) {
    		list.add(text);
    	} else if (ls.length == 2) {
			if (isNumberLike(ls[1])) {
				list.add(ls[0]);
				list.add(ls[1]);
			} else {
	    		list.add(text);
			}
    	} else {
    		if (isNumberLike(ls[1])) {
    			list.add(ls[0]);
    			list.add(ls[1]);
    			StringBuilder sb = new StringBuilder();
    			for (int i = 2; i < ls.length; i++) {
    				sb.append(ls[i]);
    				sb.append(" ");
    			}
    			list.add(sb.toString().trim());
    		} else {
            	if (ls.length == 3) {
					if (isNumberLike(ls[2])) {
						list.add(ls[0] + " " + ls[1]);
						list.add(ls[2]);
					} else {
			    		list.add(text);
			    	}
            	} else {
            		if (isNumberLike(ls[2])) {
            			list.add(ls[0] + " " + ls[1]);
            			list.add(ls[2]);
            			StringBuilder sb = new StringBuilder();
            			for (int i = 3; i < ls.length; i++) {
            				sb.append(ls[i]);
            				sb.append(" ");
            			}
            			list.add(sb.toString().trim());
            		} else {
            	    	if (ls.length == 4) {
    						if (isNumberLike(ls[3])) {
    							list.add(ls[0] + " " + ls[1] + " " + ls[2]);
    							list.add(ls[3]);
    						} else {
    				    		list.add(text);
    				    	}
    	            	} else {
    	            		if (isNumberLike(ls[3])) {
    	            			list.add(ls[0] + " " + ls[1] + " " + ls[2]);
    	            			list.add(ls[3]);
    	            			StringBuilder sb = new StringBuilder();
    	            			for (int i = 4; i < ls.length; i++) {
    	            				sb.append(ls[i]);
    	            				sb.append(" ");
    	            			}
    	            			list.add(sb.toString().trim());
    	            		} else {
    	    		    		list.add(text);
    	            		}
    	            	}
            		}
            	}
    		}
    	}
    	return list;
    }

	/**
	 * Reads until end of stream in 1 KB chunks and then closes inputStream, so the caller must not
	 * use the stream afterwards.
	 */
	public static byte[] readAllBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len = 0;
		while((len=inputStream.read(b)) !=-1) {
			byteArrayOutputStream.write(b, 0, len);
		}
		byte[] result = byteArrayOutputStream.toByteArray();
		byteArrayOutputStream.close();
		inputStream.close();
		return result;
	}

	/**
	 * Recycles the bitmap after compressing it, so the caller must not draw or read it again. PNG
	 * is lossless, so the quality value 100 has no effect.
	 */
	public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        bitmap.recycle();
        byte[] photoBytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoBytes;
    }

	/**
	 * Returns the overlap area of two rectangles. Rectangles that touch along an edge pass the
	 * disjoint check but give a width or height of 0, so their area is 0. Example: (0,0,10,10) and
	 * (5,5,20,20) give 5 * 5 = 25.
	 */
	public static double intersectionArea(Rect one, Rect two) {
	    double left1 = one.left;
	    double top1 = one.top;
	    double right1 = one.right;
	    double bottom1 = one.bottom;

	    double left2 = two.left;
	    double top2 = two.top;
	    double right2 = two.right;
	    double bottom2 = two.bottom;

	    if (left1 > right2 || right1 < left2 || top1 > bottom2 || bottom1 < top2) {
	        //如果两个矩形不相交，面积为0
	        return 0;
	    }
	    double width = Math.min(right1, right2) - Math.max(left1, left2);
	    double height = Math.min(bottom1, bottom2) - Math.max(top1, top2);
	    return width * height;
	}

	/**
	 * When gzipValue contains "gzip", the stream is read through a GZIPInputStream; otherwise it
	 * is read raw. The bytes are decoded as UTF-8 in either case. Errors are printed and leave
	 * responseData at its initial value. readAllBytes closes the stream it reads.
	 */
	public static String readStreamAsString(InputStream stream, String gzipValue) {
		GZIPInputStream gzipInputStream = null;
		if (gzipValue != null && !gzipValue.equals("") && gzipValue.contains("gzip")) {
			try {
				gzipInputStream = new GZIPInputStream(stream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String responseData = "";
		try {
			if (gzipInputStream == null) {
				responseData = new String(MiscUtils.readAllBytes(stream), StandardCharsets.UTF_8);
			} else {
				responseData = new String(MiscUtils.readAllBytes(gzipInputStream), StandardCharsets.UTF_8);
				gzipInputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseData;
	}

	/**
	 * commit() writes to disk synchronously and blocks the calling thread. Its boolean result is
	 * ignored.
	 */
	public static void setShouldGoAdvert(Context ctx, int shouldGoAdvert) {
		SharedPreferences settings = ctx.getSharedPreferences("", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("SHOULD_GO_ADVERT", shouldGoAdvert);
		editor.commit();
	}

	/**
	 * Draws image at alpha 90 of 255 (about 35% opacity), then draws logo fully opaque, centred
	 * and scaled to half the image's size on each axis. With a 400x400 image and a 100x100 logo,
	 * the scale is 2 and the logo covers 100..300. logo must be non-null here, because this method
	 * has no null check for it, unlike overlayLogoBitmap.
	 */
	public static Bitmap blendWatermarkBitmap(Bitmap image, Bitmap logo) {
		if (image == null) {
			return null;
		}

		int imgW = image.getWidth();
		int imgH = image.getHeight();

		int logoW = logo.getWidth();
		int logoH = logo.getHeight();

		Bitmap newBitmap = Bitmap.createBitmap(imgW, imgH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);

		Paint paint = new Paint();
		paint.setAlpha(90);
		canvas.drawBitmap(image, 0, 0, paint);

		paint.setAlpha(255);
		canvas.scale(0.50f * imgW / logoW, 0.50f * imgH / logoH, imgW / 2f, imgH / 2f);
		canvas.drawBitmap(logo, (imgW - logoW) / 2f, (imgH - logoH) / 2f, paint);

		canvas.save();
		canvas.restore();
		return newBitmap;
	}
}
