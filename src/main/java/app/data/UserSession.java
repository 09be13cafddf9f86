package app.data;

import android.content.SharedPreferences;

import com.cysaren.app.utilitis.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户会话信息。
 */
public final class UserSession {
	public static UserSession instance;
	public boolean loggedIn;
	public String token;
	public HashMap cache;
	public int retryCount;
	public int timeout;
	public int sessionId;
	public int userId;

	@Override
	public final void finalize()
	{
	}

	public String phone;
	public String email;
	public String nickname;
	public int userLevel;
	public boolean remember;
	public ArrayList history;
	public boolean syncEnabled;
	public int version;
	public boolean flagged;
	/** Sound effects on (pref "OpenAudio"). */
	public boolean openAudio;
	/** The update package's file name, from the start-up config. */
	public String fileName;
	/** The update kind from the start-up config: 2 means the update is required. */
	public int updateType;
	/** The order number of the payment in progress, sent back when asking for its result. */
	public String orderId;

    /**
     * Zero is ignored, and an unchanged id skips the write; otherwise the id is persisted under
     * "UserID".
     */
    public void setUserId(BaseActivity context, int userId) {
        if (userId != 0) {
            if (this.userId == userId) return;

            this.userId = userId;

            // Same preferences file as ReaderState.saveCurBook; mode 0 is MODE_PRIVATE.
            SharedPreferences store = context.getApplicationContext().getSharedPreferences("WSQSBXGNYYFiles", 0);

            SharedPreferences.Editor editor = store.edit();
            editor.putInt("UserID", userId);
            // apply() returns at once and writes to disk in the background.
            editor.apply();
        }
    }

}
