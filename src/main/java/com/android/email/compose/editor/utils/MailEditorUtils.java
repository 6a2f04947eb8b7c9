/*
 * Turns a saved draft body, stored as a JSON array of blocks, into plain text with one line per
 * block.
 */
package com.android.email.compose.editor.utils;

import com.android.email.R;
import com.android.email.compose.editor.model.DraftEditorBlock;
import com.android.email.compose.editor.model.RichEditorBlock;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ResourcesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MailEditorUtils {

    /**
     * 将Json转换为String
     */
    public static String jsonToPlainText(String jsonArray) {
        // Invalid JSON is logged and leaves blocks null, so the input is returned unchanged, as it
        // is for an empty array.
        List<DraftEditorBlock> blocks = null;
        try {
            blocks = new Gson().fromJson(jsonArray, new TypeToken<List<DraftEditorBlock>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            LogUtils.errorMessage(e.getLocalizedMessage());
        }
        if (blocks == null || blocks.size() == 0) {
            return jsonArray;
        }
        StringBuffer sb = new StringBuffer();
        for (DraftEditorBlock block : blocks) {
            String type = block.getType();
            RichEditorBlock richEditorBlock = new RichEditorBlock();
            richEditorBlock.setType(type);
            richEditorBlock.setText(block.getText());
            // Text blocks keep their text, image blocks become a localized placeholder, and other
            // types add nothing; a text block "Hi" then an image block yields "Hi\n", then the
            // placeholder and "\n".
            if ("normal_text".equals(type)) {
                sb.append(richEditorBlock.getText()).append("\n");
            } else if ("inline_image".equals(type)) {
                sb.append(ResourcesUtils.getString(R.string.body_inline_pic_text))
                        .append("\n");
            }
        }
        return sb.toString();
    }
}
