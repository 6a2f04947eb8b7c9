package com.norvavio.multiwindow.compose.bean;

import com.velberia.email.provider.EmailSmallBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Two address lists, one to add and one to remove. Each starts empty and is handed out directly,
 * so callers fill it in place.
 */
public class BccSelfRecipient {
    private List<EmailSmallBean> add = new ArrayList<>();
    private List<EmailSmallBean> remove = new ArrayList<>();
    public List<EmailSmallBean> getAdd() {
        return add;
    }

    public List<EmailSmallBean> getRemove() {
        return remove;
    }


}
