package tasks;

import android.os.AsyncTask;

import com.cysaren.app.utilitis.BitmapListener;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisOutputFormat;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisResult;
import com.microsoft.cognitiveservices.speech.SpeechSynthesizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;

import java.io.File;

/**
 * Makes one local file in the background, then hands its path to the callback on the main
 * thread. Kind 1 downloads: execute with (url, localPath). Kind 2 speaks text through the cloud
 * speech service into an mp3: execute with (speechKey, speechRegion, outputFile, text).
 * The callback is told in both cases; the file exists only when the work succeeded.
 */
public final class DownloadTask extends AsyncTask<String, Integer, String> {
	public final int kind;
	public final BitmapListener callback;

	public DownloadTask(int kind, BitmapListener callback) {
		this.kind = kind;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		switch (kind) {
			case 1:
				ErrorBookRequest.downloadFile(params[0], params[1]);
				return params[1];
			case 2:
				synthesize(params[0], params[1], params[2], params[3]);
				return params[2];
			default:
				return "";
		}
	}

	/** Writes the speech of text into outFile; on any failure no file is left. */
	private static void synthesize(String key, String region, String outFile, String text) {
		File file = new File(outFile);
		try {
			SpeechConfig config = SpeechConfig.fromSubscription(key, region);
			try {
				config.setSpeechSynthesisOutputFormat(SpeechSynthesisOutputFormat.Audio16Khz32KBitRateMonoMp3);
				AudioConfig audio = AudioConfig.fromWavFileOutput(outFile);
				try {
					SpeechSynthesizer synthesizer = new SpeechSynthesizer(config, audio);
					boolean done;
					try {
						SpeechSynthesisResult result = synthesizer.SpeakText(text);
						done = result.getReason() == ResultReason.SynthesizingAudioCompleted;
						result.close();
					} finally {
						synthesizer.close();
					}
					if (done) {
						return;
					}
				} finally {
					audio.close();
				}
			} finally {
				config.close();
			}
		} catch (Throwable e) {
			// The service or its native library is not available: no speech file.
			e.printStackTrace();
		}
		file.delete();
	}

	@Override
	protected void onPostExecute(String path) {
		if (callback != null) {
			callback.onStepDone(path);
		}
	}
}
