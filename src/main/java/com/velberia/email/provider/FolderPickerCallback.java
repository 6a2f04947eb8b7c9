package com.velberia.email.provider;

public interface FolderPickerCallback {
}
