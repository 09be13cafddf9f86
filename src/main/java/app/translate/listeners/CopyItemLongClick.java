/*
 * Long-press handler for the translation chat list that copies a message's displayed text to the
 * clipboard. The message is looked up by position in the shared DeviceUtil.listD list. The text
 * itself is read from the ItemViewHolder stored as the row view's tag.
 */
package app.translate.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cysaren.cz.columns.translate.TranslateFragment;

import app.permission.DeviceUtil;

public final class CopyItemLongClick implements AdapterView.OnItemLongClickListener {
    public final TranslateFragment fragment;

    public CopyItemLongClick(TranslateFragment f) {
        this.fragment = f;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ChatMessage chat = (ChatMessage) DeviceUtil.listD.get(position);
        // Only messages with status 0 or 3 can be copied; any other status returns false, so the
        // long press is not consumed.
        if (chat.status==0 || chat.status==3) {
            ItemViewHolder holder = (ItemViewHolder) view.getTag();
            ClipboardManager clipboardManager = (ClipboardManager) fragment.activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                // 创建 ClipData 对象
                ClipData clipData = ClipData.newHtmlText(null, holder.textView.getText().toString(), null);
                // 将 ClipData 设置到 ClipboardManager
                clipboardManager.setPrimaryClip(clipData);
            }
            // The toast is shown even when no clipboard service was returned.
            Toast.makeText(fragment.activity, "文本已复制。", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }
}
