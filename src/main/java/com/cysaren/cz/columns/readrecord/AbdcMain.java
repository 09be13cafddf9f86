/*
 * Runs a word-study screen that fetches a word list, shows one word at a time and plays its audio.
 * onViewCreated builds the per-book audio and image folders, the MediaPlayer and the view
 * bindings, loads the optional Letter.data bytes and sends request 115. onJsonResult turns the
 * reply rows into OrderRecord entries and shows the first one. showWord fills the views, downloads
 * missing files into the folders and auto-plays audio. onDestroyView releases the player and
 * cancels the timer.
 */
package com.cysaren.cz.columns.readrecord;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ImageLoadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

import adapter.CompletionDispatcher2;
import adapter.PreparedHandler;
import app.permission.DeviceUtil;
import app.listeners.AppUtils;
import app.data.OrderRecord;
import app.sheet.state.DispatchTask;
import tasks.DownloadTask;

public class AbdcMain extends BaseMainFragment {

	public TextView titleView, wordEnView, chineseView, phoneticView;
	public ImageView audio0Icon, audio1Icon, wordImage, level1Icon, level2Icon, level3Icon;
	public String audioDir,imageDir,audio0Path, audio1Path;
	/**
	 * Holds OrderRecord entries built in onJsonResult. It is replaced on each func 115 reply.
	 */
	public ArrayList words;
	public OrderRecord currentWord;
	public int currentIndex, lastIndex;
	public Button readButton, spellButton, level1Button, level2Button, level3Button;
	public MediaPlayer player;
	public CountdownTimer timer;
	public DispatchTask playbackHelper;
	/**
	 * Bytes of Letter.data, or null when that file is missing, empty or unreadable.
	 */
	public byte[] letterData;
	/**
	 * playLetterSound and animateWord are re-read from preferences on every showWord call.
	 */
	public boolean playLetterSound, wordLoaded, animateWord;

	public static void spinWordImage(final AbdcMain page) {
		if(!page.animateWord) return;
		// A large camera distance keeps the Y-axis turn from looking strongly distorted in
		// perspective.
		page.wordImage.setCameraDistance(60000.0f);
		// One full turn (0 to 360 degrees) in 2000 ms. It is skipped when the word-animation
		// preference is off.
		ObjectAnimator animator = ObjectAnimator.ofFloat(page.wordImage, "rotationY", 0f, 360f);
		animator.setDuration(2000);
		animator.start();
	}

	@Override
	public final void onJsonResult(int func,String msg,JSONArray list,String flag){
		// Only func 115 replies with a list are handled. Each one replaces the whole word list.
		if(func == 115 && list != null){
			words = new ArrayList();
			for(int i=0; i<list.length();i++){
				JSONArray arr = list.optJSONArray(i);
				// Rows are positional arrays of 12 entries. Missing entries fall back to 0 or "".
				// Indices 5, 7 and 9 become the local file names that showWord resolves; indices
				// 6, 8 and 10 become the download sources for those files.
				int id = arr.optInt(0,0);
				int bookId = arr.optInt(1,0);
				String word = arr.optString(2,"");
				String trans = arr.optString(3,"");
				String spell = arr.optString(4,"");
				String audio0 = arr.optString(5,"");
				String image = arr.optString(6,"");
				String data = arr.optString(7,"");
				String audio1 = arr.optString(8,"");
				String fpath = arr.optString(9,"");
				String hash = arr.optString(10,"");
				int level = arr.optInt(11,0);
				OrderRecord word0 = new OrderRecord();
				{
					word0.quantity = id;
					word0.items = bookId;
					word0.customer = word;
					word0.product = trans;
					word0.trackingNo = spell;
					word0.orderId = audio0;
					word0.shipping = image;
					word0.createdAt = data;
					word0.note = audio1;
					word0.currency = fpath;
					word0.address = hash;
					word0.status = level;
				}
				words.add(word0);
			}
			// An empty reply leaves the screen unchanged.
			if(words.size() > 0){
				showWord(0);
			}
		}
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imagePath = "AbdcMain";
		return inflater.inflate(R.layout.fragment_abdcmain, container, false);
	}

	@Override
	public final void onDestroyView(){
		super.onDestroyView();
		// The player is stopped if playing, released, and then set to null so no later code uses a
		// released player.
		if(player!=null){
			if(player.isPlaying()) player.stop();
			player.release();
			player = null;
		}
		if(timer!=null){
			timer.cancel();
		}
	}
	
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity.updateTitleBar(MainApp.adManager.fontName, "爱背单词");
		// The path is built from MainApp.filesDirPath, "/book", the book id and "/audio/", so each
		// book keeps its own folder.
		audioDir = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/audio/");
		File adir = new File(audioDir);
		// If either folder can't be found or created, setup stops: no player, no view bindings, no
		// listeners and no word request.
		if(adir.exists()||adir.mkdirs()){
			imageDir = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/img/");
			File idir = new File(imageDir);
			if(idir.exists() || idir.mkdirs()){
				player = new MediaPlayer();
				player.setOnPreparedListener(new PreparedHandler(4, this));
				player.setOnCompletionListener(new CompletionDispatcher2(4, this));
	
				titleView = rootView.findViewById(R.id.tvTitle);
				wordEnView = rootView.findViewById(R.id.tvWorden);
				chineseView = rootView.findViewById(R.id.tvWordcn);
				phoneticView = rootView.findViewById(R.id.tvPhonetic);
				audio0Icon = rootView.findViewById(R.id.ivAudio0);
				audio1Icon = rootView.findViewById(R.id.ivAudio1);
				wordImage = rootView.findViewById(R.id.ivWord);
				readButton = rootView.findViewById(R.id.btRead);
				spellButton = rootView.findViewById(R.id.btSpell);
				level1Button = rootView.findViewById(R.id.btLevel1);
				level2Button = rootView.findViewById(R.id.btLevel2);
				level3Button = rootView.findViewById(R.id.btLevel3);
				level1Icon = rootView.findViewById(R.id.ivLevel1);
				level2Icon = rootView.findViewById(R.id.ivLevel2);
				level3Icon = rootView.findViewById(R.id.ivLevel3);

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)wordImage.getLayoutParams();
				// The image height is 56% of the width left after a 40 px margin. For example,
				// reserved 1080 gives (int)(1040*0.56) = 582.
				params.height = (int)((MainApp.reserved - 40) * 0.56);
				wordImage.setLayoutParams(params);
				String lettPath = AppUtils.appendTwo(new StringBuilder(), MainApp.filesDirPath, "/Letter.data");
				File lett = new File(lettPath);
				byte[] data = null;
				if(lett.exists()) try(FileInputStream stream = new FileInputStream(lett)){
					// An empty file is skipped. The buffer is sized from available() and filled by
					// a single read, and it is kept only if that read returns more than 0 bytes.
					if(stream.getChannel().size() != 0){
						byte[] buffer = new byte[stream.available()];
						int size = stream.read(buffer);
						if(size > 0) data = buffer;
					}
				}catch(IOException e){ e.printStackTrace(); }
				letterData = data;

				// request the word list for the selected units and levels
				ErrorBookRequest task = new ErrorBookRequest(activity);
				String func = String.valueOf(115);
				// Units and levels come from DeviceUtil values. The reply is expected back in
				// onJsonResult as func 115.
				String unit = DeviceUtil.defaultValue;
				String level = DeviceUtil.propertyValue;
				HashMap<String, String> map = AppUtils.mapOfPairs("funcid", func, "units", unit);
				map.put("levels", level);
				task.signRequest(map);
				task.mode = 1;
				task.url = "https://api.example/v3/abdc/abdcwords";
				task.executeOnExecutor(ErrorBookRequest.cachedExecutor);

				AbdcMainClickListener listener = new AbdcMainClickListener(this);
				readButton.setOnClickListener(listener);
				spellButton.setOnClickListener(listener);
				// The tags 1, 3 and 5 match the status values that showWord checks for the three
				// level icons.
				level1Button.setTag(1);
				level1Button.setOnClickListener(listener);
				level2Button.setTag(3);
				level2Button.setOnClickListener(listener);
				level3Button.setTag(5);
				level3Button.setOnClickListener(listener);

				rootView.findViewById(R.id.ivBack).setOnClickListener(new BackClickListener6(this));
				rootView.findViewById(R.id.ivMenu).setOnClickListener(new SettingsClickListener(this));
				wordImage.setOnClickListener(new ResetClickListener(this));
			}
		}
	}

	/**
	 * index must be a valid position in words. Cancelling the timer first stops a countdown from
	 * the previous word running on.
	 */
	public final void showWord(int index){
		if(timer!=null){
			timer.cancel();
		}
		currentIndex = index;
		currentWord = (OrderRecord)words.get(index);
		wordLoaded = true;
		Context context = activity.getApplicationContext();
		SharedPreferences prefs = context.getSharedPreferences("WSQSBXGNYYFiles", Context.MODE_PRIVATE);
		playLetterSound = prefs.getBoolean("AbdcLetterSound", true);
		animateWord = prefs.getBoolean("AbdcWordAnimate", true);
		int count = words.size();
		// The title counts from 1. For example, index 0 of 20 words shows 1/20.
		String title = String.format(Locale.CHINESE, "爱背单词（第%d/%d个）", index+1, count);
		titleView.setText(title);
		wordEnView.setText(currentWord.customer);
		// Meanings separated by "|" become HTML line breaks, so each meaning shows on its own
		// line.
		String cnWord = currentWord.product.replace("|", "<br>");
		chineseView.setText(Html.fromHtml(cnWord));
		phoneticView.setText(currentWord.trackingNo);

		AddWordClickListener2 listener = new AddWordClickListener2(this);
		// A path is used only when the name is non-empty and resolves inside audioDir. Otherwise
		// the icon is disabled with image level 0.
		String path0 = TextUtils.isEmpty(currentWord.orderId) ? null : resolveInDir(audioDir, currentWord.orderId);
		if(path0 != null){
			audio0Icon.setImageLevel(1);
			audio0Icon.setOnClickListener(listener);
			audio0Icon.setEnabled(true);
			audio0Path = path0;
			File file0 = new File(audio0Path);
			// A missing or empty file gets the download source as its tag, and a download is
			// started into audio0Path. The BitmapTagCallback slot (0 here, 1 and 2 below) tells
			// the callback which target the result is for.
			if(!file0.exists() || !file0.isFile() || file0.length() <= 0){
				audio0Icon.setTag(currentWord.shipping);
				DownloadTask task = new DownloadTask(1, new BitmapTagCallback(this, 0));
				task.executeOnExecutor(ErrorBookRequest.cachedExecutor,currentWord.shipping,audio0Path);
			}
			else audio0Icon.setTag(audio0Path);
		}
		else{
			audio0Icon.setImageLevel(0);
			audio0Icon.setEnabled(false);
		}
		String path1 = TextUtils.isEmpty(currentWord.createdAt) ? null : resolveInDir(audioDir, currentWord.createdAt);
		if(path1 != null){
			audio1Icon.setImageLevel(1);
			audio1Icon.setOnClickListener(listener);
			audio1Icon.setEnabled(true);
			audio1Path = path1;
			File file1 = new File(audio1Path);
			if(!file1.exists() || !file1.isFile() || file1.length() <= 0){
				audio1Icon.setTag(currentWord.note);
				DownloadTask task = new DownloadTask(1, new BitmapTagCallback(this, 1));
				task.executeOnExecutor(ErrorBookRequest.cachedExecutor, currentWord.note, audio1Path);
			}
			else audio1Icon.setTag(audio1Path);
		}
		else{
			audio1Icon.setImageLevel(0);
			audio1Icon.setEnabled(false);
		}
		// An empty image name makes the path equal to the folder itself. That fails the
		// containment check in resolveInDir, so the image is cleared.
		String imagePath = resolveInDir(imageDir, currentWord.currency);
		if(imagePath == null){
			wordImage.setImageBitmap(null);
		}
		else{
			File imageFile = new File(imagePath);
			if(!imageFile.exists() || imageFile.length() <= 0){
				ImageLoadTask task = new ImageLoadTask(new BitmapTagCallback(this, 2));
				task.executeOnExecutor(ErrorBookRequest.cachedExecutor,currentWord.address,imagePath);
			}
			else{
				Bitmap bmp = BitmapFactory.decodeFile(imagePath);
				wordImage.setImageBitmap(bmp);
			}
		}
		// Status 1, 3 or 5 shows exactly one level icon. Any other value hides all three.
		if(currentWord.status == 1){
			level1Icon.setVisibility(View.VISIBLE);
		}
		else level1Icon.setVisibility(View.INVISIBLE);

		if(currentWord.status == 3){
			level2Icon.setVisibility(View.VISIBLE);
		}
		else level2Icon.setVisibility(View.INVISIBLE);

		if(currentWord.status == 5){
			level3Icon.setVisibility(View.VISIBLE);
		}
		else level3Icon.setVisibility(View.INVISIBLE);
		SharedPreferences.Editor editor = AppUtils.getPrefsEditor(activity, "WSQSBXGNYYFiles", 0);
		// The key includes activity.retryCount, so each retryCount value keeps its own
		// last-studied entry.
		editor.putString("ItemStudied" + activity.retryCount, "您背诵了单词 " + currentWord.customer);
		editor.apply();
		// This calls the same handler a tap would, so the first audio plays on its own, preferring
		// audio0 over audio1.
		if(audio0Icon.isEnabled()) listener.onClick(audio0Icon);
		else if(audio1Icon.isEnabled()) listener.onClick(audio1Icon);
	}

	/**
	 * Returns dir+name only if its canonical form stays under dir's canonical path. For example,
	 * dir "/f/book12/audio/" with name "../../x" becomes "/f/x", which is outside, so the result
	 * is null. Null input or an IOException also gives null.
	 */
	private static String resolveInDir(String dir, String name){
		if(dir == null || name == null) return null;
		String path = dir + name;
		try{
			String base = new File(dir).getCanonicalPath() + File.separator;
			if(new File(path).getCanonicalPath().startsWith(base)) return path;
		}catch(IOException e){ e.printStackTrace(); }
		return null;
	}
}
